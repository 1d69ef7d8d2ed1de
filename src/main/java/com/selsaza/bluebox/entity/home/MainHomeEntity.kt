/*
 * Data classes hold a home payload: brand and category lists, dealer info and grouped ad lists
 * under one entity that extends BaseEntity, with every leaf value a String.
 */
package com.selsaza.bluebox.entity.home

import com.selsaza.bluebox.entity.BaseEntity

data class MainHomeEntity(
    val ad_list: AdList,
    val brand_list: MutableList<Brand>,
    val category_list: MutableList<Category>,
    val dealer_info: DealerInfo
) : BaseEntity() {

    data class DealerInfo(
        val account_type: String,
        val account_type_str: String,
        val dealers_id: String,
        val dealers_logo: String,
        val dealers_name: String
    )

    /**
     * has_child and parent_id stay Strings, so callers must convert them before any flag or id
     * test.
     */
    data class Category(
        val cat_id: String,
        val cat_img: String,
        val cat_name: String,
        val has_child: String,
        val parent_id: String
    )

    data class Brand(
        val brand_id: String,
        val brand_logo: String,
        val brand_name: String
    )

    /**
     * All five ad lists share the Top item type, and each list is mutable even though the property
     * is val.
     */
    data class AdList(
        val activity_top_b: MutableList<Top>,
        val mid_b_l: MutableList<Top>,
        val mid_b_r: MutableList<Top>,
        val top_b: MutableList<Top>,
        val mid_b_three: MutableList<Top>
    )

    data class Top(
        val ad_id: String,
        val ad_link: String,
        val ad_name: String,
        val ad_pic: String,
        val code: String,
        val type: String
    )

}
