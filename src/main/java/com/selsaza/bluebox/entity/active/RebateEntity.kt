/*
 * Declares a response model: RebateEntity carries fanli_total_money as a String and extends
 * BasePageEntity typed on its nested Item record.
 */
package com.selsaza.bluebox.entity.active

import com.selsaza.bluebox.entity.BasePageEntity

class RebateEntity(val fanli_total_money: String) : BasePageEntity<RebateEntity.Item>() {
    data class Item(
        val log_id: String,
        val act_id: String,
        val title: String,
        val change_time_str: String,
        val change_desc: String,
        val user_money: String //增长钱数
    )
}
