/*
 * Models a paged list of payout records with amount, income, tax, notes and status.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BasePageEntity

class HistoryEntity : BasePageEntity<HistoryEntity.Info>() {
    /**
     * Amounts and status stay as Strings, so callers must parse them.
     */
    data class Info(
        val id: String,
        val pay_no: String,
        val op_time_str: String,
        val amount: String,
        val income_amount: String,
        val tax_amount: String,
        val paid_note: String,
        val admin_note: String,
        val status: String
    )
}
