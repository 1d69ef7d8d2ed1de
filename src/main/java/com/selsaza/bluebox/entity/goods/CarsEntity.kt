/*
 * Models a nested data tree: the top level carries goods_count, totalFee and a list of X, each X
 * groups Brand entries under a cp_id, and each Brand holds its Goods.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

data class CarsEntity(
    val goods_count: Int,
    val list: List<X>,
    val totalFee: TotalFee
) : BaseEntity() {
    /**
     * isSelect is a var that defaults to false, so it can change after parsing; as a constructor
     * property it takes part in data-class equality.
     */
    data class Brand(
        val brand_id: String,
        val brand_logo: String,
        val brand_name: String,
        val goods_list: List<Goods>,
        var isSelect: Boolean = false
    )

    /**
     * is_select here is a String, not a Boolean like Brand.isSelect; it and num are the only
     * mutable fields.
     */
    data class Goods(
        val brand_id: String,
        val cp_id: String,
        val goods_attr: String,
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val goods_number: Int,
        val gs_id: String,
        val id: String,
        var is_select: String,
        val max_num: Int,
        val min_num: Int,
        var num: Int,
        val num_step: Int,
        val price: String
    )

    data class X(
        val brand_list: List<Brand>,
        val cp_id: String,
        val cp_name: String
    )
}
