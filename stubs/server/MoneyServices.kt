// Part of the store server stand-in: the money services (wallet, withdrawals, income and expense log, earnings,
// the withdrawal identity and bank card, the rebate wallet). Tables of seed-money.json: earnings (one row an order's
// earning; settled_at "" while it can't be withdrawn), withdrawals, bank_accounts (one row a store that set its
// withdrawal identity), rebate_logs, money_documents.
package com.selsaza.bluebox.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

private val ID_CARD = Regex("\\d{17}[\\dXx]")
private val BANK_NO = Regex("\\d{12,19}")
private val BANK_TEL = Regex("1[3-9]\\d{9}")

/** AccountList's `status` part (the app's tab + 1) → the withdrawal states it lists; "5" is a failed remittance being retried. */
private val RECORD_TABS = mapOf("1" to setOf("1"), "2" to setOf("2"), "3" to setOf("3", "5"), "4" to setOf("4"))

private val ACCOUNT_TYPES = mapOf("0" to "未设置", "1" to "收款账户", "2" to "非收款账户")

/** Why a receiving account (type "1") can't withdraw yet, by its is_sign. */
private val SIGN_REFUSALS = mapOf("0" to "您尚未完成签约，请先完善账户信息", "2" to "收款账户签约审核中，暂不能提现",
    "3" to "收款账户签约未通过，请重新提交")

private val REBATE_TYPES = mapOf("1" to "返利导入", "2" to "返利使用", "3" to "冻结")

private val ACCOUNT_FIELDS = listOf("link_man", "name", "identity_card", "card_pre_oimg", "card_back_oimg", "bank_name",
    "bank_open", "bank_no", "bank_tel", "is_sign_msg")

internal fun StoreServer.moneyServices() {
    service("Dealer.DealersAccount.AccountsInfo") { call -> Reply(wallet(call)) }

    // Moves all that can be withdrawn into one record under review, with the income tax withheld.
    service("Dealer.DealersAccount.GetMoney") { call ->
        val account = bankAccount(call) ?: throw ServiceError(400, "请先完善提现身份信息")
        if (account.str("account_type") == "1" && account.str("is_sign") != "1") throw ServiceError(400, SIGN_REFUSALS.getValue(account.str("is_sign")))
        if (account.str("bank_no").isEmpty()) throw ServiceError(400, "请先绑定银行卡")
        val cash = BigDecimal(wallet(call).getValue("cash_money"))
        if (cash.signum() <= 0) throw ServiceError(400, "暂无可提现金额")
        val tax = incomeTax(cash)
        val id = nextId("withdrawals", "id")
        val time = now()
        insert("withdrawals", jsonOf("id" to "$id", "dealers_id" to call.session!!.dealersId,
            "pay_no" to "TX" + time.filter(Char::isDigit) + id, "amount" to money(cash), "income_amount" to money(cash - tax),
            "tax_amount" to money(tax), "status" to "2", "paid_note" to null, "admin_note" to "", "created_at" to time, "op_time" to time))
        Reply(msg = "提现申请已提交，等待审核")
    }

    service("Dealer.DealersAccount.AccountList") { call ->
        val states = RECORD_TABS[call.text("status")] ?: throw ServiceError(400, "未知的提现状态")
        val rows = withdrawals(call).filter { it.str("status") in states }.sortedByDescending { it.str("created_at") }
        Reply(page(call, rows.map { it.deepCopy().apply { addProperty("op_time_str", it.str("op_time")) } }))
    }

    // The log is the money's history: each settled earning in, each withdrawal out, each failed one back in.
    service("Dealer.DealersAccount.LogList") { call ->
        val rows = ArrayList<JsonObject>()
        for (earning in earnings(call).filter { it.str("settled_at").isNotEmpty() }) {
            rows += logRow("e" + earning.str("log_id"), earning.str("settled_at"), earning.str("separate_money"), "1", "订单收益 ${earning.str("order_sn")}")
        }
        for (record in withdrawals(call)) {
            rows += logRow("w" + record.str("id"), record.str("created_at"), "-" + record.str("amount"), "5", "提现 ${record.str("pay_no")}")
                .apply { addProperty("income_money", record.str("income_amount")); addProperty("tax_money", record.str("tax_amount")) }
            if (record.str("status") == "4") rows += logRow("f" + record.str("id"), record.str("op_time"), record.str("amount"), "6", "提现失败退回 ${record.str("pay_no")}")
        }
        Reply(page(call, rows.sortedByDescending { it.str("op_time_str") }))
    }

    service("Dealer.DealersAccount.CannotEarningList") { call ->
        val rows = earnings(call).filter { it.str("settled_at").isEmpty() }.sortedByDescending { it.str("created_at") }
        Reply(page(call, rows.map { it.deepCopy().apply { addProperty("created_at_str", it.str("created_at")) } }))
    }

    service("Dealer.DealersAccount.EarningList") { call ->
        val rows = earnings(call).filter { it.str("settled_at").isNotEmpty() }.sortedByDescending { it.str("settled_at") }
        Reply(page(call, rows.map { jsonOf("log_id" to it.str("log_id"), "order_sn" to it.str("order_sn"), "op_time_str" to it.str("settled_at"), "user_money" to it.str("separate_money")) }))
    }

    service("Dealer.DealersAccount.EarningsQuestion") {
        val rules = table("money_documents").first { it.str("code") == "earnings_question" }
        Reply(mapOf("info" to rules))
    }

    service("Dealer.Dealer.BankCardInfo") { call ->
        val info = JsonObject()
        ACCOUNT_FIELDS.forEach { info.addProperty(it, "") }
        info.addProperty("account_type", "0")
        info.addProperty("is_sign", "0")
        bankAccount(call)?.entrySet()?.forEach { (key, value) -> info.add(key, value) }
        info.addProperty("tel", dealerOf(call).str("tel"))
        info.addProperty("account_type_str", ACCOUNT_TYPES[info.str("account_type")])
        Reply(mapOf("info" to forReply(info)))
    }

    // Sets the withdrawal identity once: "1" a receiving account (identity and bank card, then a signing review),
    // "2" a non-receiving one (identity only). A receiving account may sign an old entry or resubmit a refused one.
    service("Dealer.Dealer.SaveBankCardV3") { call ->
        val type = call.text("account_type")
        if (type !in setOf("1", "2")) throw ServiceError(400, "请选择账户类型")
        val old = bankAccount(call)
        if (old != null) when {
            old.str("account_type") != type -> throw ServiceError(400, "账户类型设置后不可更改")
            old.str("is_sign") == "2" -> throw ServiceError(400, "账户信息审核中，请耐心等待")
            type == "2" || old.str("is_sign") == "1" -> throw ServiceError(400, "账户信息已设置")
        }
        if (call.text("link_man").isBlank()) throw ServiceError(400, "联系人不能为空")
        if (!ID_CARD.matches(call.text("identity_card"))) throw ServiceError(400, "身份证号码格式不正确")
        val photos = listOf(call.text("card_pre"), call.text("card_back"))
        if (photos.any { it !in uploads && it != old?.str("card_pre_oimg") && it != old?.str("card_back_oimg") }) throw ServiceError(400, "请上传身份证正反面")
        if (photos[0] == photos[1]) throw ServiceError(400, "身份证正反面不能是同一张照片")
        if (type == "1") checkBankCard(call, "bank_tel")
        val account = old ?: insert("bank_accounts", jsonOf("dealers_id" to call.session!!.dealersId))
        for (key in ACCOUNT_FIELDS) account.addProperty(key, call.text(key))
        account.addProperty("name", call.text("name").ifEmpty { call.text("link_man") })
        account.addProperty("card_pre_oimg", photos[0])
        account.addProperty("card_back_oimg", photos[1])
        account.addProperty("account_type", type)
        account.addProperty("is_sign", if (type == "1") "2" else "0")
        Reply(msg = if (type == "1") "已提交，等待签约审核" else "设置成功")
    }

    // Changes the bank card of a set account; the code is the last "verify" code sent to the store's phone.
    service("Dealer.Dealer.SaveBankCard") { call ->
        val account = bankAccount(call) ?: throw ServiceError(400, "请先完善提现身份信息")
        checkBankCard(call)
        val tel = dealerOf(call).str("tel")
        val sent = codes[tel]
        if (sent == null || sent.type != "verify" || sent.code != call.text("code")) throw ServiceError(400, "验证码错误")
        codes.remove(tel)
        listOf("bank_name", "bank_open", "bank_no").forEach { account.addProperty(it, call.text(it)) }
        Reply(msg = "银行卡修改成功")
    }

    service("Dealer.CouponRebate.GetRebateList") { call ->
        val brands = rebateWallet(call)
        Reply(mapOf("amount" to money(sum(brands, "amount")), "list" to brands))
    }

    service("Dealer.CouponRebate.GetBrandList") { call ->
        Reply(mapOf("list" to rebateLogs(call).distinctBy { it.str("brand_id") }.map { mapOf("brand_id" to it.str("brand_id"), "brand_name" to it.str("brand_name")) }))
    }

    service("Dealer.CouponRebate.GetAccountLog") { call ->
        val brand = call.text("brand_id")
        val type = call.text("change_type").takeUnless { it == "0" }.orEmpty()
        val rows = rebateLogs(call).filter { (brand.isEmpty() || it.str("brand_id") == brand) && (type.isEmpty() || it.str("change_type") == type) }
            .sortedByDescending { it.str("created_at") }
        Reply(page(call, rows.map {
            it.deepCopy().apply {
                addProperty("change_type_str", REBATE_TYPES[it.str("change_type")])
                addProperty("created_at_str", it.str("created_at"))
                addProperty("end_time_str", it.str("end_time"))
            }
        }))
    }
}

private fun StoreServer.earnings(call: ServiceCall) = ofStore("earnings", call)

private fun StoreServer.withdrawals(call: ServiceCall) = ofStore("withdrawals", call)

private fun StoreServer.rebateLogs(call: ServiceCall) = ofStore("rebate_logs", call)

/** The rebate wallet, a row a brand: its balance (`amount`: imports less uses less what is frozen) and `frozen_amount`. */
internal fun StoreServer.rebateWallet(call: ServiceCall): List<JsonObject> = rebateLogs(call).groupBy { it.str("brand_id") }.map { (brandId, rows) ->
    fun of(type: String) = sum(rows.filter { it.str("change_type") == type }, "amount")
    jsonOf("brand_id" to brandId, "brand_name" to rows[0].str("brand_name"), "amount" to money(of("1") - of("2") - of("3")), "frozen_amount" to money(of("3")))
}

private fun StoreServer.bankAccount(call: ServiceCall): JsonObject? = ofStore("bank_accounts", call).firstOrNull()

/**
 * The wallet, computed from the earnings and the withdrawals: what can be withdrawn is the settled earnings less
 * what was withdrawn, is under review or is being remitted (a failed withdrawal comes back).
 */
private fun StoreServer.wallet(call: ServiceCall): Map<String, String> {
    val (settled, unsettled) = earnings(call).partition { it.str("settled_at").isNotEmpty() }
    val records = withdrawals(call)
    fun withdrawn(vararg states: String) = sum(records.filter { it.str("status") in states }, "amount")
    val total = sum(settled, "separate_money")
    val account = bankAccount(call)
    return mapOf("total_money" to money(total), "cannot_money" to money(sum(unsettled, "separate_money")),
        "cash_money" to money(total - withdrawn("1", "2", "3", "5")), "earnings_money" to money(withdrawn("1")),
        "audit_money" to money(withdrawn("2")), "remitting_money" to money(withdrawn("3", "5")),
        "remit_fail_money" to money(withdrawn("4")), "is_sign" to (account?.str("is_sign") ?: "0"),
        "account_type" to (account?.str("account_type") ?: "0"))
}

/** Income tax withheld from a withdrawal, as for labour pay: none up to 800; 20% of what exceeds 800 up to 4000; 16% above. */
private fun incomeTax(amount: BigDecimal): BigDecimal = when {
    amount <= BigDecimal(800) -> BigDecimal.ZERO
    amount <= BigDecimal(4000) -> (amount - BigDecimal(800)) * BigDecimal("0.2")
    else -> amount * BigDecimal("0.16")
}.setScale(2, RoundingMode.HALF_UP)

/** Checks the bank card parts, and the reserved phone [telPart] when the form sends one. */
private fun checkBankCard(call: ServiceCall, telPart: String? = null) {
    if (listOf("bank_name", "bank_open").any { call.text(it).isBlank() }) throw ServiceError(400, "请填写开户银行和开户支行")
    if (!BANK_NO.matches(call.text("bank_no"))) throw ServiceError(400, "银行卡号格式不正确")
    if (telPart != null && !BANK_TEL.matches(call.text(telPart))) throw ServiceError(400, "预留手机号格式不正确")
}

private fun logRow(id: String, time: String, money: String, type: String, desc: String) =
    jsonOf("log_id" to id, "op_time_str" to time, "user_money" to money, "change_type" to type, "change_desc" to desc, "income_money" to "", "tax_money" to "")

