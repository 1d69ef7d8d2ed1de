/*
 * Logs out from the settings tab and checks both ends: the app is back on the log-in screen,
 * UserInfoManager's token and user info are cleared, and AppHost.server no longer holds the
 * session.
 */
package com.selsaza.bluebox.ui.main

import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.ui.login.LoginActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Test
    fun logoutEndsTheSessionOnBothSidesAndShowsTheLogin() {
        val host = AppHost().login().step("tap tab_setting").step("tap tv_exit").step("dialog ok")
        // Straight after confirming, the session still exists on the server.
        assertTrue(AppHost.server.sessions.isNotEmpty())

        // The wait gives the logout request and the switch to the log-in screen time to finish.
        host.step("wait 200")
        assertTrue(host.screen(), host.activity is LoginActivity)
        assertNull(UserInfoManager.token)
        assertNull(UserInfoManager.userInfo)
        // Logout was sent with the session's token, which the stand-in dropped.
        assertTrue(AppHost.server.sessions.isEmpty())
    }
}
