/*
 * Models a paged list of orders, with each order holding its goods line items and a return record.
 * Amounts, counts, dates and status codes are all kept as String values.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BasePageEntity

/**
 * Passing X as the type argument to BasePageEntity makes X the type of each order entry on a page.
 */
class OrderListEntity : BasePageEntity<OrderListEntity.X>() {

    /**
     * Return record that each X holds in return_info.
     */
    data class ReturnInfo(
            val reorder_id: String,
            val reorder_sn: String,
            val re_statu_yo: String,
            val created_at: String,
            val re_statu_yo_str: String
    )

    /**
     * One line item within an order's goods_list; goods_price and goods_number must be parsed
     * before doing arithmetic.
     */
    data class Goods(
            val rec_id: String,
            val goods_id: String,
            val goods_name: String,
            val goods_img: String,
            val goods_price: String,
            val goods_number: String,
            val goods_attr: String,
            val validity_date: String
    )

    /**
     * staff_name is the only nullable field, and return_info is non-null even when have_return is
     * set.
     */
    data class X(
            val reorder_sn: String,
            val order_id: String,
            val order_sn: String,
            val created_at_str: String,
            val created_str: String,
            val separate_money: String,
            val order_status: String,
            val order_status_str: String,
            val re_statu_str: String,
            val have_return: String,
            val total_amount: String,
            val staff_name: String?,
            val trade_mode: String,
            val goods_list: List<Goods>,
            val re_type_str: String,
            val up_shipping_no_status: String,
            val return_info: ReturnInfo,
            val is_chain_goods: String
    )
}
