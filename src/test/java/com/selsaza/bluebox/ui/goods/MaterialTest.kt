package com.selsaza.bluebox.ui.goods

import android.content.ClipboardManager
import android.os.Environment
import com.selsaza.bluebox.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MaterialTest {

    private fun materials() = AppHost().login().step("tap tab_mine").step("tap layout_scgl")

    private fun clipboard() = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    private fun assertShows(host: AppHost, vararg texts: String) = texts.forEach { assertTrue(host.screen(), host.screen().contains(it)) }

    @Test
    fun materialsByBrandAreDownloadedWithTheirTextCopied() {
        val host = materials()
        assertTrue(host.activity is MaterialHomeActivity)
        // One tab a brand; the first brand's materials, without the withdrawn one.
        assertShows(host, "蓝盒乳业", "清风", "tv_title: 1段奶粉新客福利", "tv_title: 2段奶粉囤货季")
        assertFalse(host.screen().contains("已下架的素材"))

        host.step("tap tv_download")
        assertEquals("素材保存成功,内容已复制到粘贴板", ShadowToast.getTextOfLatestToast())
        assertTrue(clipboard().startsWith("宝宝的第一口奶粉"))
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertTrue((1..3).all { File(downloads, "mat_4001_$it.png").length() > 0 })
    }

    @Test
    fun searchFindsMaterialsByGoodsName() {
        val host = materials().step("tap tv_search").step("type edit_search 纸尿裤").step("tap tv_search")
        assertTrue(host.activity is MaterialSearchActivity)
        assertShows(host, "tv_title: 夜用纸尿裤推荐")
        assertFalse(host.screen().contains("奶粉"))
    }

    @Test
    fun sharingSendsTheMaterialPageAndCopiesItsLink() {
        val host = materials().step("tap tv_share")
        assertShows(host, "tv_wx: 微信好友")
        host.step("tap tv_wx")
        val shared = ShadowLog.getLogsForTag("ShareSDK").last().msg
        assertTrue(shared, shared.startsWith("Wechat share") && shared.contains("title=1段奶粉新客福利") &&
            shared.contains("wechat/#/good-material?id=4001&dealers_id=") && shared.contains("shareType=4"))

        host.step("tap tv_share").step("tap tv_link")
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertTrue(clipboard().contains("wechat/#/good-material?id=4001&dealers_id="))
    }
}
