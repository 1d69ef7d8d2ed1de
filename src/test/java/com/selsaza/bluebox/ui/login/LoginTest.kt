/*
 * Covers the first start and the log-in screen: the agreement dialog and both of its answers, boss
 * log-in by password or by phone code, staff log-in tied to a store number, and a phone number
 * refused on the client. Each test drives AppHost by steps, then checks the current activity, the
 * latest toast and what UserInfoManager holds. The acceptance outlives an AppHost, so a second
 * start in the same test shows no agreement.
 */
package com.selsaza.bluebox.ui.login

import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun startShowsTheAgreementUntilItIsAccepted() {
        val host = AppHost().start()
        assertTrue(host.activity is LoginActivity)
        assertTrue(host.screen(), host.screen().contains("服务协议和隐私政策"))

        host.step("dialog 同意")
        assertTrue(UserInfoManager.isApply)
        // The second start reads the acceptance kept in UserInfoManager.isApply.
        val again = AppHost().start()
        assertFalse(again.screen(), again.screen().contains("服务协议和隐私政策"))
    }

    @Test
    fun declineClosesTheApp() {
        val host = AppHost().start().step("dialog 暂不使用")
        // Declining leaves no activity at all, and isApply stays false.
        assertNull(host.activity)
        assertFalse(UserInfoManager.isApply)
    }

    @Test
    fun bossPasswordLoginKeepsTheTokenThatTheNextRequestSends() {
        val host = AppHost().start().step("dialog 同意")
            .step("type edit_phone 13800000001").step("type edit_pwd boss123").step("tap tv_login")

        assertTrue(host.activity is MainActivity)
        // The token must be kept non-empty so that later requests can send it.
        assertTrue(UserInfoManager.token!!.isNotEmpty())
        assertTrue(UserInfoManager.isBoss)
        // The store info comes from GetInfo, which the stand-in answers only for a valid token.
        assertEquals("蓝盒体验店", UserInfoManager.userInfo!!.dealers_name)
    }

    @Test
    fun codeLoginUsesTheCodeSentToThePhone() {
        // tb_toggle switches the screen to log-in by phone code.
        val host = AppHost().start().step("dialog 同意").step("tap tb_toggle")
            .step("type edit_phone 13800000001").step("tap tv_code")
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())

        // The sms step supplies the code sent to that phone.
        host.step("sms 13800000001").step("tap tv_login")
        assertTrue(host.activity is MainActivity)
    }

    @Test
    fun staffLoginNeedsItsStore() {
        // Opens the staff log-in by its text; store 10002 is not the staff account's store.
        val host = AppHost().start().step("dialog 同意").step("tap 员工登录")
            .step("type edit_phone 13800000002").step("type edit_pwd staff123").step("type edit_store 10002").step("tap tv_login")
        assertTrue(host.activity is LoginActivity)
        // A wrong store gets the same message as a wrong password.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())

        host.step("type edit_store 10001").step("tap tv_login")
        assertTrue(host.activity is MainActivity)
        assertFalse(UserInfoManager.isBoss)
        // A staff log-in keeps the staff id and is not a boss.
        assertEquals("20001", UserInfoManager.staff_id)
    }

    @Test
    fun wrongPhoneIsRefusedBeforeAnyRequest() {
        AppHost().start().step("dialog 同意").step("tap tb_toggle").step("type edit_phone 12345").step("tap tv_code")
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        // No code is recorded for 12345, so the check ran before any request.
        assertNull(AppHost.server.lastCode("12345"))
    }
}
