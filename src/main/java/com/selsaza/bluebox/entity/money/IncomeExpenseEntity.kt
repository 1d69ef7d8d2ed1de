/*
 * Models a paged list of balance changes, each with a type, a description, and income and tax
 * amounts.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BasePageEntity

class IncomeExpenseEntity : BasePageEntity<IncomeExpenseEntity.Info>() {
    /**
     * Every value, amounts included, is held as a String.
     */
    data class Info(
        val log_id: String,
        val op_time_str: String,
        val user_money: String,
        val change_desc: String,
        val change_type: String,
        val income_money: String,
        val tax_money: String
    )
}
