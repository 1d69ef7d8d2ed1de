/*
 * Holds the brands and categories offered as search filters. Each category carries its own
 * attributes, and each attribute carries its possible values as plain strings.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

data class SearchFilterAttrEntity(
    val brand_list: List<Brand>,
    val category_list: List<Category>
) : BaseEntity() {

    data class Brand(
        val brand_id: String,
        val brand_logo: String,
        val brand_name: String
    )

    /**
     * has_child and attr_error are typed as String, not Boolean, so callers must read their text
     * themselves.
     */
    data class Category(
        val attr_error: String,
        val attr_list: List<Attr>,
        val cat_id: String,
        val cat_img: String,
        val cat_name: String,
        val has_child: String,
        val parent_id: String
    )

    /**
     * attr_values lists this attribute's values in the order given.
     */
    data class Attr(
        val attr_id: String,
        val attr_input_type: String,
        val attr_name: String,
        val attr_type: String,
        val attr_values: List<String>
    )
}
