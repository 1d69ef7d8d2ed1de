/*
 * Holds brand data on top of BaseEntity: two Brand lists, brand_list and list, plus page,
 * recordcount and pagecount paging values.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

/**
 * Description: 品牌实体
 */
data class BrandEntity(
        val brand_list: List<Brand>,
        val list: List<Brand>,
        val page: Int,
        val recordcount: Int,
        val pagecount: Int
) : BaseEntity() {

    /**
     * Of the Brand fields, only is_recomm is var, so it can change after creation.
     */
    data class Brand(
            val brand_id: String,
            val brand_name: String,
            val brand_logo: String,
            var is_recomm: String
    )
}
