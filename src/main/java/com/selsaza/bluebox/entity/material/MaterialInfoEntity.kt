/*
 * Declares a material record type by pairing BaseInfoEntity with a nested data class that holds
 * one record's fields.
 */
package com.selsaza.bluebox.entity.material

import com.selsaza.bluebox.entity.BaseInfoEntity

/**
 * Adds no members of its own and only fixes BaseInfoEntity's type parameter to Info.
 */
class MaterialInfoEntity : BaseInfoEntity<MaterialInfoEntity.Info>() {
    /**
     * Every property is non-null and has no default, so each must be supplied; share_num, down_num
     * and top_num are Int, while click_num, prices and tax amounts are String.
     */
    data class Info(
        val id: String,
        val dealers_id: String,
        val dealers_name: String,
        val goods_id: String,
        val goods_name: String,
        val goods_img: String,
        val goods_type: String,
        val goods_spec_name: String,
        val guide_price: String,
        val keywords : List<String>,
        val earnings: String,
        val statu: String,
        val content: String,
        val title: String,
        val created_at_str: String,
        val staff_id: String,
        val share_num: Int,
        val down_num: Int,
        val top_num: Int,
        val is_point: String,
        val dealers_img: String,
        val img_arr: List<String>,
        val click_num: String,
        val excise_tax_str: String,
        val tariff_tax_str: String,
        val added_value_tax_str: String,
        val totalTaxFeeStr: String,
        val totalMoneyStr: String
    )
}
