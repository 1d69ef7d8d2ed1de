package com.selsaza.bluebox.entity.order

import java.io.Serializable

/**
 *@describe 连锁银行信息实体
 */
data class ChainBankInfo(
    val bank_account_name: String,
    val bank_open: String,
    val bank_no: String,
    val link_man: String,
    val link_tel: String
): Serializable
