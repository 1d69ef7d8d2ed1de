package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BaseEntity

/**
 * @describe   钱包信息实体类 包括加签状态
 */

data class MoneyManagerEntity(
    val cash_money: String,
    val cannot_money: String,
    val audit_money: String,
    val earnings_money: String,
    val total_money: String,
    val remitting_money: String,
    val remit_fail_money: String,
    val is_sign: String,//是否签字
    val account_type: String,//账户认证类型
): BaseEntity()
