/*
 * Models a paged list of account log records, passing Item to BasePageEntity as its type argument.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BasePageEntity

class AccountLogEntity : BasePageEntity<AccountLogEntity.Item>() {

    /**
     * Every field is a String; amounts and ids stay unparsed beside ready-made _str display text.
     */
    data class Item(
        val log_id: String,
        val rebate_id: String,
        val dealers_id: String,
        val change_type: String,
        val change_type_str: String,
        val brand_name: String,
        val amount: String,
        val created_at_str: String,
        val status_str: String,
        val remark: String,
        val action_uname: String,
        val end_time_str: String,
        val order_sn: String,
        val order_id: String
    )

}
