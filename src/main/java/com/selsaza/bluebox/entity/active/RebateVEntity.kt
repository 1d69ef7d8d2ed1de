/*
 * Models one page of rebate records: a total amount string, with Item as the page base's element
 * type, and each item holding its own rule list.
 */
package com.selsaza.bluebox.entity.active

import com.selsaza.bluebox.entity.BasePageEntity

class RebateVEntity(var fanli_total_money: String) :
    BasePageEntity<RebateVEntity.Item>() {
    /**
     * Amounts and times stay strings; fanli_status and rule_type are integers, each paired with a
     * display string.
     */
    data class Item(
        val act_id: String,
        val fanli_dealers_id: String,
        val act_type: String,
        val act_type_str: String,
        val button_str: String,
        val change_desc: String, //额外变更原因
        val change_time_str: String, //额外变更时间
        val checkout_id: String,
        val checkout_no: String,
        val end_time: String,
        val end_time_str: String,
        val fanli_status: Int,
        val fanli_status_str: String,
        val log_id: String,
        val rule_config: List<RuleConfig>,
        val rule_type: Int,
        val rule_type_str: String,
        val start_time: String,
        val start_time_str: String,
        val title: String,
        val start_month_str: String,
        val user_money: String
    )

    /**
     * Pairs a fanli value with a leav value, both strings.
     */
    data class RuleConfig(
        val fanli: String,
        val leav: String
    )
}
