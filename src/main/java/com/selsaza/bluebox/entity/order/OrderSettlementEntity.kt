/*
 * Response model for order settlement, wrapping a single Data payload in a BaseEntity.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

data class OrderSettlementEntity(
	val data: Data
) : BaseEntity() {
	/**
	 * Each field, even num and is_change_price, is a String, so callers must parse values before
	 * doing arithmetic.
	 */
	data class Data(
		val goods_attr: String,
		val goods_id: String,
		val goods_img: String,
		val goods_name: String,
		val goods_price: String,
		val max_price: String,
		val min_price: String,
		val num: String,
		val sale_price: String,
		val separate_money: String,
		val tax: String,
		val user_price: String,
		val shipping_fee: String,
		val order_amount: String,
		val is_change_price: String
	)

}
