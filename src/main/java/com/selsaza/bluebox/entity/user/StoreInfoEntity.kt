/*
 * Reply data of a store's summary, nested under base_info: logo and name, order counts by state,
 * cash and earnings totals, and buy, sales and registration counts, every one kept as a String as
 * it arrives.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseEntity

class StoreInfoEntity(val base_info: BaseInfo) : BaseEntity() {

    data class BaseInfo(
        val dealers_logo: String,
        val dealers_name: String,
        val return_num: String,
        val wait_pay_num: String,
        val wait_receive_num: String,
        val wait_shipping_num: String,
        val cash_money: String,
        val today_earnings: String,
        val month_earnings: String,
        val total_earnings: String,
        val totay_buy_num: String,
        val month_sales_num: String,
        val today_regs: String,
        val total_regs: String
    )
}
