/*
 * Groups fee, tax, discount and shipping figures in one immutable value; most amounts are strings,
 * so any arithmetic needs parsing first.
 */
package com.selsaza.bluebox.entity.goods

/**
 * As a data class, equality, hashCode and copy cover all nineteen fields.
 */
data class TotalFee(
    val added_value_tax: String,
    val bonus_money: String,
    val canShip: Int,
    val canShipMsg: String,
    val discount: String,
    val discount_info: List<Any>,
    val excise_tax: String,
    val goods_amount: String,
    val integral: String,
    val integral_money: String,
    val num: Int,
    val order_amount: String,
    val order_sale_num: String,
    val promotion_money: String,
    val separate_money: String,
    val shipping_fee: String,
    val surplus: String,
    val tariff_tax: String,
    val totalTaxFee: String
)
