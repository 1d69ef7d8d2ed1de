/*
 * Holds a BaseEntity carrying a list of goods items, each with pricing, tax, quantity-bound and
 * attribute fields, most stored as strings.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

/**
 * The list is a MutableList, so holders can add, remove or reorder items in place after
 * construction.
 */
class GetGoodsRelevantEntity(val list: MutableList<Item>) : BaseEntity() {

    /**
     * Only product_number is a var, so one item's count can change while its other fields stay
     * fixed; as a data class, equality and copy cover every field.
     */
    data class Item(
        val attr_num: Int,
        val earnings: String,
        val goods_attr: String,
        val goods_attr_id: Int,
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val goods_sn: String,
        val goods_type: String,
        val guide_price: String,
        val dealer_price: String,
        val is_alone_sale: String,
        val max_num: Int,
        val min_num: Int,
        val num_step: Int,
        var product_number: Int,
        val validity_date: String,
        val goods_tax: String,
        val goods_price: String,
        val totalTaxFeeStr: String,
        val totalMoneyStr: String,
        val totalMoneyOnlyMin: String,
        val totalMoneyOnlyMax: String,
        val tv_minPerMoney: String,
        val min_per_money: String,
        val totalTaxFeeMin: String,
        val totalTaxFeeMax: String,
        val totalMoneyMin: String,
        val totalMoneyMax: String
    )
}
