/*
 * Models a paged list of order earning records, each with order identifiers, status and an amount.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BasePageEntity

class CanntEarningListEntity : BasePageEntity<CanntEarningListEntity.Item>() {
    /**
     * Every field is a String, amounts and status included.
     */
    data class Item(
        val order_id: String,
        val order_sn: String,
        val created_at_str: String,
        val order_status: String,
        val order_status_str: String,
        val separate_money: String
    )
}
