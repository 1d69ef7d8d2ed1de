/*
 * Declares a response model: ActiveListEntity carries new_count as a String and extends
 * BasePageEntity typed on its nested X record, and each X holds a rule_config list of Rule
 * objects.
 */
package com.selsaza.bluebox.entity.active

import com.selsaza.bluebox.entity.BasePageEntity

class ActiveListEntity(val new_count: String) : BasePageEntity<ActiveListEntity.X>() {
    /**
     * Most fields are Strings, with *_str labels beside raw values; only rule_type and sale_num
     * are Ints.
     */
    data class X(
        val act_id: String,
        val act_status: String,
        val act_status_str: String,
        val button_str: String,
        val cat: String,
        val end_at_str: String,
        val fanli_status: String,
        val fanli_status_str: String,
        val id: String,
        val is_join: String,
        val rule_config: List<Rule>,
        val rule_type: Int,
        val rule_type_str: String,
        val sale_num: Int,
        val separate_money: String,
        val separate_money_goal: String,
        val start_at_str: String,
        val time_remaining: String,
        val sale_num_get: String,
        val separate_money_get: String,
        val separate_money_real: String,
        val title: String
    )

    class Rule(val leav: String, val fanli: String, val desc: String)
}
