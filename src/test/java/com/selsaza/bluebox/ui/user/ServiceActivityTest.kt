/*
 * Logs in from a fresh start, accepting the first dialog, then opens online service from the store
 * tab. It checks that the chat screen shows and that its WebView loaded `Constant.SERVICE_LINK` by
 * URL.
 */
package com.selsaza.bluebox.ui.user

import android.webkit.WebView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.Constant
import com.selsaza.bluebox.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceActivityTest {

    @Test
    fun storeTabOpensTheOnlineServiceChat() {
        val host = AppHost().start().step("dialog 同意")
            .step("type edit_phone 13800000001").step("type edit_pwd boss123").step("tap tv_login")
            .step("tap tab_mine").step("tap layout_zxkf")

        val screen = host.activity!!
        assertTrue(screen is ServiceActivity)
        assertTrue(host.screen(), host.screen().contains("在线客服"))
        // Compared via `lastLoadedUrl`, since this page is loaded by URL rather than as data.
        assertEquals(Constant.SERVICE_LINK, shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
