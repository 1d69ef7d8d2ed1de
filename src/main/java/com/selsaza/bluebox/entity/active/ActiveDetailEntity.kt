/*
 * Holds the detail of one activity as plain data: ActiveDetailEntity passes its nested Info type
 * to BaseInfoEntity as the type argument, and Info keeps a list of Rule entries in rule_config.
 */
package com.selsaza.bluebox.entity.active

import com.selsaza.bluebox.entity.BaseInfoEntity

class ActiveDetailEntity : BaseInfoEntity<ActiveDetailEntity.Info>(){

    /**
     * Every field is non-null, and all but sale_num are strings, so money, counts and times stay
     * as text.
     */
    data class Info(
        val act_id :String,
        val act_status :String,
        val act_status_str :String,
        val button_str :String,
        val cat :String,
        val content :String,
        val end_at_str :String,
        val end_time_str :String,
        val fanli_status :String,
        val fanli_status_str :String,
        val id :String,
        val is_join :String,
        val rule_config :List<Rule>,
        val rule_type :String,
        val rule_type_str :String,
        val sale_num :Int,
        val separate_money :String,
        val start_at_str :String,
        val separate_money_goal :String,
        val separate_money_real :String,
        val separate_money_get :String,
        val start_time_str :String,
        val time_remaining :String,
        val title :String)

    /**
     * One entry of rule_config, made of three string fields.
     */
    data class Rule(
        val leav :String,
        val fanli :String,
        val desc :String
    )
}
