/*
 * Checks the profile tab of a logged-in store: store name and version, feedback, the document
 * pages, cache clearing and logout. Each test starts from `AppHost().login()` and then walks the
 * screens with `step` commands. Document pages are checked by the HTML their WebView was last
 * given.
 */
package com.selsaza.bluebox.ui.user

import android.webkit.WebSettings
import android.webkit.WebView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.server.str
import com.selsaza.bluebox.ui.login.LoginActivity
import com.selsaza.bluebox.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {

    /**
     * Reads the HTML last handed to `loadDataWithBaseURL` through Robolectric's shadow, so it only
     * sees pages loaded as data, not by URL.
     */
    private fun page(host: AppHost) = shadowOf(host.activity!!.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    @Test
    fun profileTabShowsTheStoreAndTheVersion() {
        val screen = AppHost().login().step("tap tab_setting").screen()
        assertTrue(screen, screen.contains("tv_storeName: 蓝盒体验店") && screen.contains("tv_version: v1.2.0.0"))
    }

    @Test
    fun feedbackIsKeptAndABlankOneRefused() {
        val host = AppHost().login().step("tap tab_setting").step("tap tv_feedback").step("tap tv_submit")
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast())
        host.step("type edit_message 希望增加夜间模式").step("tap tv_submit")
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertTrue(host.activity is MainActivity)
        val kept = AppHost.server.table("suggestions").single()
        // The stored suggestion carries the logged-in store's dealers_id, 10001, alongside the
        // text.
        assertEquals("希望增加夜间模式" to "10001", kept.str("content") to kept.str("dealers_id"))
    }

    @Test
    fun documentsShowTheirText() {
        val host = AppHost().login().step("tap tab_setting")
        for ((entry, text) in listOf("tv_about" to "关于蓝盒", "tv_protocol" to "店铺服务协议", "tv_private" to "隐私政策")) {
            host.step("tap $entry")
            // The entry name is the assertion message, so a failure names the document that broke.
            assertTrue(entry, host.activity is WebContentActivity && page(host).contains(text))
            assertEquals(entry, WebSettings.MIXED_CONTENT_NEVER_ALLOW, host.activity!!.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
            // Going back before the next tap keeps every entry tapped from the profile tab.
            host.step("back")
        }
    }

    @Test
    fun clearCacheOnlySaysSo() {
        // The only visible effect checked is the toast.
        AppHost().login().step("tap tab_setting").step("tap tv_cache")
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsScreenOpensTheServiceProtocolAndLogsOut() {
        val host = AppHost().login().step("launch SettingActivity").step("tap tv_service")
        assertTrue(page(host).contains("用户服务协议"))
        // The wait lets the logout finish before the check that the login screen is showing.
        host.step("back").step("tap tv_exit").step("dialog ok").step("wait 200")
        assertTrue(host.activity is LoginActivity)
    }
}
