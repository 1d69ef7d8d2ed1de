/*
 * Exercises the password reset screen reached from the log-in screen. findPwd() accepts the
 * agreement, opens the screen and fills in the phone and both passwords; each test then asks for a
 * code and confirms. Results are read from the latest toast, the current activity, and
 * AppHost.server's record of the last code sent to a phone.
 */
package com.selsaza.bluebox.ui.login

import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FindPwdTest {

    private fun findPwd() = AppHost().start().step("dialog 同意").step("tap tv_findPwd")
        .step("type edit_phone 13800000001").step("type edit_pwd new456").step("type edit_pwd2 new456")

    @Test
    fun resetPasswordThenLogInWithIt() {
        // Confirms with the code supplied by the sms step; success returns to LoginActivity.
        val host = findPwd().step("tap tv_code").step("sms 13800000001").step("tap tv_confirm")
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast())
        assertTrue(host.activity is LoginActivity)

        host.step("type edit_phone 13800000001").step("type edit_pwd boss123").step("tap tv_login")
        // After the reset, the old password is refused.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        host.step("type edit_pwd new456").step("tap tv_login")
        assertTrue(host.activity is MainActivity)
    }

    @Test
    fun passwordsMustMatchAndTheCodeMustBeTheOneSent() {
        // Both the code and the second password are wrong, yet the mismatch is reported: the
        // passwords are checked before the code.
        val host = findPwd().step("tap tv_code").step("type edit_code 000000").step("type edit_pwd2 other").step("tap tv_confirm")
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast())

        // Picks a code sure to differ from the one sent: if the last code is 000000, 111111 is
        // typed; otherwise 000000 is.
        val wrong = if (AppHost.server.lastCode("13800000001") == "000000") "111111" else "000000"
        host.step("type edit_pwd2 new456").step("type edit_code $wrong").step("tap tv_confirm")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // A wrong code keeps the user on the reset screen.
        assertTrue(host.activity is FindPwdActivity)
    }

    @Test
    fun noCodeForAPhoneWithoutAccount() {
        // Replaces the phone with one that has no account before asking for a code.
        val host = findPwd().step("type edit_phone 13900000099").step("tap tv_code")
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast())
        // The first dump line naming tv_code keeps its initial "发送验证码" label.
        assertEquals("发送验证码", host.screen().lines().first { it.contains("tv_code") }.substringAfter(": "))
    }
}
