/*
 * Response entity holding a mutable list of categories whose fields are all strings.
 */
package com.selsaza.bluebox.entity

data class CategoryListEntity(val list: MutableList<CategoryListEntity.X>) : BaseEntity() {
    data class X(val cat_id: String,
                 val cat_img: String,
                 val cat_name: String,
                 val has_child: String,
                 val parent_id: String)
}
