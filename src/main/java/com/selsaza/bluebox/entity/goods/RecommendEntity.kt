/*
 * Holds a paged result of goods records by supplying the nested Goods data class as the item type
 * of BasePageEntity.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BasePageEntity

/**
 * Declares no members of its own beyond the nested Goods type; everything else is inherited from
 * BasePageEntity.
 */
class RecommendEntity : BasePageEntity<RecommendEntity.Goods>() {
    /**
     * Prices, tax and control fields are all Strings, so arithmetic needs conversion first, and
     * only totalTaxFeeStr and totalTaxFeeMin may be null; status and isCheck are mutable, with
     * isCheck starting false.
     */
    data class Goods(
        val goods_id: String,
        val goods_type: String,
        val goods_sn: String,
        val county_logo: String,
        val goods_name: String,
        val goods_img: String,//商品封面图,
        val brand_logo: String,
        var status: String,
        val guide_price: String,//建议零售价,
        val earnings: String,//提成
        val goods_spec_name: String,
        val totalTaxFeeStr: String?,
        val totalMoneyOnlyMax: String,
        val totalMoneyOnlyMin: String,
        val totalTaxFeeMax: String,
        val totalTaxFeeMin: String?,
        val totalMoneyMin: String,
        val totalMoneyMax: String,
        val totalMoneyStr: String,
        val is_control_goods: String,
        val control_apply_id: String,
        val control_status: String,
        val control_word: String,
        val control_remark: String,
        val control_check: String,
        val trade_mode: String,
        val is_chain_goods: String,
        val min_per_money: String,
        var isCheck: Boolean = false
    )
}
