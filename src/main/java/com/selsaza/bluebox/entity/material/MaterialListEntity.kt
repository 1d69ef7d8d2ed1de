/*
 * Describes one page of material list results by giving the generic BasePageEntity base the nested
 * Item type as its element type.
 */
package com.selsaza.bluebox.entity.material

import com.selsaza.bluebox.entity.BasePageEntity

class MaterialListEntity: BasePageEntity<MaterialListEntity.Item>() {
    /**
     * Equality and copy cover every field, since Item is a data class. Only share_num, down_num,
     * top_num and is_point are var and can change in place. Prices and money totals are kept as
     * Strings.
     */
    data class Item(
        val id: String,
        val dealers_id: String,
        val dealers_name: String,
        val goods_id: String,
        val goods_name: String,
        val goods_img: String,
        val goods_type: String,
        val goods_spec_name: String,
        val dealers_price: String,
        val guide_price: String,
        val keywords: List<String>,
        val earnings: String,
        val statu: String,
        val content: String,
        val title: String,
        val created_at_str: String,
        val staff_id: String,
        var share_num:Int,
        var down_num:Int,
        var top_num:Int,
        var is_point: String,
        val dealers_img: String,
        val img_arr: List<String>,
        val click_num: Int,
        val totalMoneyStr: String,
        val totalTaxFeeStr: String
    )
}
