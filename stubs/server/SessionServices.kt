// Part of the store server stand-in: the session services (SMS codes, boss and staff login, store info, logout).
package com.selsaza.bluebox.server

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

    service("Dealer.DealerInfo.GetInfo") { call ->
        Reply(mapOf("info" to forReply(dealerOf(call))))
    }

    // Drops the session of the token sent; without a valid one it still succeeds, as the app restarts only on success.
    service("Dealer.Login.Logout", needsLogin = false) { call ->
        sessions.remove(call.text("token"))
        Reply(msg = "已退出登录")
    }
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
