/*
 * Holds the result of an order purchase check as nested read-only value types: a delivery address,
 * a list of cart goods, fee totals and rebate figures. There is no behaviour here; callers read
 * the fields directly. Almost every value, including ids, flags and money amounts, is kept as a
 * String, so any numeric parsing or comparison falls to the caller.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

/**
 * The backticks let the soft keyword data serve as a property name; the two properties pair the
 * order details with the rebate figures.
 */
data class BuyingCheckEntity(
    val `data`: DataEntity,
    val rebate_info: RebateInfo
) : BaseEntity() {
    /**
     * A plain class rather than a data class, so equality is by reference and there is no
     * generated toString or copy.
     */
    class DataEntity(
        val addressInfo: AddressInfo,
        val carGoodsList: List<CarGoods>,
        val totalFee: TotalFee
    )

    /**
     * Also a plain class; flags such as is_defaul and is_delete are strings, not booleans.
     */
    class AddressInfo(
        val address: String,
        val address_id: String,
        val city: String,
        val city_name: String,
        val consignee: String,
        val country: String,
        val country_name: String,
        val dealers_id: String,
        val district: String,
        val district_name: String,
        val is_defaul: String,
        val is_delete: String,
        val province: String,
        val province_name: String,
        val tel: String,
        val zipcode: String
    )

    /**
     * Only is_select and num are Int here, and everything else is a String. discount_info has an
     * untyped element type, so callers must cast each entry.
     */
    data class CarGoods(
        val added_value_tax: String,
        val base_code: String,
        val base_price: String,
        val bonus_money: String,
        val brand_id: String,
        val cat_id: String,
        val chain_id: String,
        val click_num: String,
        val cp_id: String,
        val created_at: String,
        val dealer_price: String,
        val discount: String,
        val discount_info: List<Any?>,
        val error_fee: String,
        val excise_tax: String,
        val goods_attr: String,
        val goods_attr_id: String,
        val goods_attr_num: String,
        val goods_code: String,
        val goods_desc: String,
        val goods_frozen_number: String,
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val goods_number: String,
        val goods_sn: String,
        val goods_type: String,
        val goods_weight: String,
        val gs_id: String,
        val id: String,
        val in_home: String,
        val is_alone_sale: String,
        val is_change_price: String,
        val is_delete: String,
        val is_limit: String,
        val is_min_num: String,
        val is_onsale: String,
        val is_select: Int,
        val max_num: String,
        val min_num: String,
        val num: Int,
        val order_sale_num: String,
        val promotion_money: String,
        val sale_num: String,
        val sale_number: String,
        val separate_money: String,
        val shipping_fee: String,
        val shipping_id: String,
        val sort_order: String,
        val supplier_id: String,
        val tariff_tax: String,
        val totalTaxFee: String,
        val trade_mode: String,
        val trade_type: String,
        val updated_at: String,
        val user_price: String,
        val validity_date: String
    )

    /**
     * Unlike CarGoods, num is a String here, so a summed count from the goods list must be
     * converted before it is compared with it.
     */
    data class TotalFee(
        val added_value_tax: String,
        val bonus_money: String,
        val canShip: String,
        val canShipMsg: String,
        val discount: String,
        val discount_info: List<Any?>,
        val excise_tax: String,
        val goods_amount: String,
        val integral: String,
        val integral_money: String,
        val num: String,
        val order_amount: String,
        val order_sale_num: String,
        val promotion_money: String,
        val separate_money: String,
        val shipping_fee: String,
        val surplus: String,
        val tariff_tax: String,
        val totalTaxFee: String
    )

    /**
     * has_rebate is a string flag, and the amounts stay strings, so no arithmetic happens in this
     * type.
     */
    data class RebateInfo(
        val has_rebate: String,
        val amount: String, // 返佣金额
        val can_use_amount: String, //可用返佣
        val frozen_amount: String, // 冻结可提现佣金
        val order_amount_after: String // 最终实付金额
    )
}
