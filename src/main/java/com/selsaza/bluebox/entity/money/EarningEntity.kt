/*
 * Models a paged list of money log items keyed by log_id.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BasePageEntity

class EarningEntity : BasePageEntity<EarningEntity.Item>() {
    /**
     * A plain class, so it gets no generated equals or copy.
     */
    class Item(
        val log_id: String,
        val order_sn: String,
        val op_time_str: String,
        val user_money: String
        )
}
