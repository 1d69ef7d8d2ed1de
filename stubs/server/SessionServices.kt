// Part of the store server stand-in: the session services (SMS codes, boss and staff login, store info, logout).
package com.selsaza.bluebox.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private val MOBILE = Regex("1[3-9]\\d{9}")

/** The purposes the app asks codes for: LoginActivity, FindPwdActivity, RegisterAccountActivity, ModifyBankActivity. */
private val CODE_TYPES = setOf("login", "findPass", "join", "verify")

internal fun StoreServer.sessionServices() {
    service("Common.SendTel.SendCode", needsLogin = false) { call ->
        val tel = call.text("tel")
        val type = call.text("type")
        if (!MOBILE.matches(tel)) throw ServiceError(400, "请输入正确的手机号")
        if (type !in CODE_TYPES) throw ServiceError(400, "未知的验证码类型: $type")
        if (type == "login" && findDealer(tel) == null && table("staff").none { it.str("staff_tel") == tel }) {
            throw ServiceError(400, "该手机号未注册")
        }
        if (type == "findPass" && findDealer(tel) == null) throw ServiceError(400, "该手机号未注册")
        if (type == "join" && findDealer(tel) != null) throw ServiceError(400, "该手机号已注册")
        val code = newCode()
        codes[tel] = SmsCode(code, type)
        log("SMS code for $tel ($type): $code")
        Reply(msg = "验证码已发送")
    }

    service("Dealer.Login.Login", needsLogin = false) { call ->
        val dealer = findDealer(call.text("tel"))
        checkLogin(call, dealer)
        dealer!!.addProperty("last_login", now())
        dealer.addProperty("last_ip", call.clientIp)
        // The token is given whatever the audit state, so a rejected store can load and resubmit its data.
        val token = openSession(Session(dealer.str("dealers_id"), null))
        Reply(mapOf("token" to token, "info" to mapOf("statu" to dealer.str("statu"), "remark" to dealer.str("remark"))), "登录成功")
    }

    service("Dealer.Login.StaffLogin", needsLogin = false) { call ->
        val staff = table("staff").firstOrNull { it.str("staff_tel") == call.text("tel") && it.str("dealers_id") == call.text("dealers_id") }
        checkLogin(call, staff)
        if (staff!!.str("staff_statu") == "0") throw ServiceError(400, "该账号已停用")
        staff.addProperty("staff_last_login_str", now())
        staff.addProperty("staff_last_ip", call.clientIp)
        val token = openSession(Session(staff.str("dealers_id"), staff.str("staff_id")))
        Reply(mapOf("token" to token, "info" to forReply(staff)), "登录成功")
    }

    // A boss (type "0", the log-in tab) sets a new password with a "findPass" code, which is then used up.
    service("Dealer.Login.FindLoginPass", needsLogin = false) { call ->
        if (call.text("type") != "0") throw ServiceError(400, "未知的账号类型")
        val tel = call.text("tel")
        val dealer = findDealer(tel) ?: throw ServiceError(400, "该手机号未注册")
        checkCode(tel, call.text("code"), "findPass")
        val password = call.text("password")
        if (password.isBlank()) throw ServiceError(400, "请输入密码")
        if (password != call.text("password2")) throw ServiceError(400, "输入的两次密码不一致")
        dealer.addProperty("password", password)
        codes.remove(tel)
        Reply(msg = "密码已重置")
    }

    // An invitation code's state: "0" usable, "1" used, "2" outside its time range, "3" no longer valid; type "1" a store.
    service("Dealer.Login.GetSellShareCode", needsLogin = false) { call ->
        val code = invitation(call.text("code_sn")) ?: throw ServiceError(400, "邀请码不存在")
        Reply(mapOf("info" to mapOf("code_id" to code.get("code_id"), "cp_id" to code.get("cp_id"), "statu" to codeState(code), "type" to code.str("type"))))
    }

    // The phone of a new account: not registered yet, and the "join" code sent to it (kept for the registration).
    service("Dealer.Login.CheckTel", needsLogin = false) { call ->
        checkJoin(call)
        Reply()
    }

    service("Dealer.Login.RegisterStores", needsLogin = false) { call -> register(call, "1") }
    service("Dealer.Login.RegisterPersonal", needsLogin = false) { call -> register(call, "2") }

    // A registration not yet approved is edited and goes back under review.
    service("Dealer.DealerInfo.UpdateDealerStores") { call -> updateRegistration(call, "1") }
    service("Dealer.DealerInfo.UpdateDealerPersonal") { call -> updateRegistration(call, "2") }

    service("Dealer.DealerInfo.GetInfo") { call ->
        Reply(mapOf("info" to forReply(dealerOf(call))))
    }

    // Drops the session of the token sent; without a valid one it still succeeds, as the app restarts only on success.
    service("Dealer.Login.Logout", needsLogin = false) { call ->
        sessions.remove(call.text("token"))
        Reply(msg = "已退出登录")
    }
}

private fun StoreServer.invitation(codeSn: String): JsonObject? = table("invitation_codes").firstOrNull { it.str("code_sn") == codeSn }

private fun StoreServer.codeState(code: JsonObject): String = when {
    code.str("used_by").isNotEmpty() -> "1"
    code.str("is_valid") != "1" -> "3"
    now() < code.str("start_time") || now() > code.str("end_time") -> "2"
    else -> "0"
}

private fun StoreServer.checkJoin(call: ServiceCall) {
    val tel = call.text("tel")
    if (!MOBILE.matches(tel)) throw ServiceError(400, "请输入正确的手机号")
    if (findDealer(tel) != null) throw ServiceError(400, "该手机号已注册")
    checkCode(tel, call.text("code"), "join")
}

/**
 * The form's fields of a store (type "1": contact, names, a region of the regions table, address, the uploaded licence
 * and shop photo) or of a person (type "2": the name); any missing one is refused.
 */
private fun StoreServer.registrationFields(call: ServiceCall, type: String): Map<String, String> {
    val names = if (type == "1") listOf("link_man", "dealers_name", "license_name", "province", "city", "district", "address", "license", "shop_head") else listOf("link_man")
    val fields = names.associateWith { call.text(it).trim() }
    fields.filterValues { it.isEmpty() }.keys.firstOrNull()?.let { throw ServiceError(400, "请填写$it") }
    if (type == "1" && listOf("province", "city", "district").any { part -> table("regions").none { it.str("region_id") == fields[part] } }) {
        throw ServiceError(400, "请选择省市区")
    }
    return fields
}

/** Sets the form's [fields] on [dealer] (the photos as their stored paths) and puts it under review. */
private fun StoreServer.applyRegistration(dealer: JsonObject, fields: Map<String, String>): Reply {
    for ((key, value) in fields) {
        if (key == "license" || key == "shop_head") dealer.add("${key}_oimg", JsonArray().apply { add(value) }) else dealer.addProperty(key, value)
    }
    if (dealer.str("dealers_type") == "2") dealer.addProperty("dealers_name", fields.getValue("link_man"))
    dealer.addProperty("statu", "0")
    dealer.addProperty("remark", "")
    dealer.addProperty("updated_time", now())
    return Reply(mapOf("info" to mapOf("statu" to "0", "remark" to "")), "提交成功")
}

/** A new store (type "1") or personal (type "2") account from an invitation code of that type; it stays under review. */
private fun StoreServer.register(call: ServiceCall, type: String): Reply {
    val code = invitation(call.text("code_sn"))
    if (code == null || codeState(code) != "0" || code.str("type") != type) throw ServiceError(400, "邀请码无效")
    checkJoin(call)
    if (call.text("password").isBlank()) throw ServiceError(400, "请输入密码")
    val fields = registrationFields(call, type)
    val id = (table("dealers").maxOf { it.str("dealers_id").toInt() } + 1).toString()
    val dealer = JsonObject()
    listOf("dealers_id" to id, "tel" to call.text("tel"), "password" to call.text("password"), "dealers_type" to type, "code_sn" to code.str("code_sn"),
        "dealers_logo" to "", "dealers_phone" to "", "account_type" to "0", "account_type_str" to "普通店铺", "is_zhenlang" to "0", "created_time" to now())
        .forEach { (key, value) -> dealer.addProperty(key, value) }
    insert("dealers", dealer)
    code.addProperty("used_by", id)
    codes.remove(call.text("tel"))
    return applyRegistration(dealer, fields)
}

private fun StoreServer.updateRegistration(call: ServiceCall, type: String): Reply {
    val dealer = dealerOf(call)
    if (dealer.str("statu") == "1") throw ServiceError(400, "店铺已审核通过")
    if (dealer.str("dealers_type") != type) throw ServiceError(400, "账号类型不符")
    return applyRegistration(dealer, registrationFields(call, type))
}

private fun StoreServer.findDealer(tel: String): JsonObject? = table("dealers").firstOrNull { it.str("tel") == tel }

private fun StoreServer.openSession(session: Session): String = newToken().also { sessions[it] = session }

/**
 * Checks a login's `tel` and, by `login_type`, its `password` ("0") against [account] or its `code` ("1")
 * against the last "login" code sent to that phone, which is then used up. [account] is null when none matches.
 */
private fun StoreServer.checkLogin(call: ServiceCall, account: JsonObject?) {
    val tel = call.text("tel")
    if (!MOBILE.matches(tel)) throw ServiceError(400, "请输入正确的手机号")
    when (call.text("login_type")) {
        "0" -> {
            if (call.text("password").isEmpty()) throw ServiceError(400, "请输入密码")
            if (account == null || account.str("password") != call.text("password")) throw ServiceError(400, "账号或密码错误")
        }
        "1" -> {
            checkCode(tel, call.text("code"), "login")
            if (account == null) throw ServiceError(400, "账号不存在")
            codes.remove(tel)
        }
        else -> throw ServiceError(400, "未知的登录方式")
    }
}

/** Checks [code] against the last code of [type] sent to [tel]; the caller uses it up once the request succeeds. */
private fun StoreServer.checkCode(tel: String, code: String, type: String) {
    if (code.isEmpty()) throw ServiceError(400, "请输入验证码")
    val sent = codes[tel]
    if (sent == null || sent.type != type || sent.code != code) throw ServiceError(400, "验证码错误")
}
