/*
 * Covers the material screens reached from the store tab and from a goods detail: brand tabs,
 * download with text copy, search, sharing, likes and counters, view counts, and a refused
 * material. Helpers open the material home, read the clipboard's first item, and assert that the
 * screen dump contains each text. Outcomes are read through Robolectric: the latest toast, the log
 * lines tagged ShareSDK, and the files written to the public downloads directory. Counters are
 * checked again after reopening a screen, so the values shown come back from AppHost.server rather
 * than from the screen kept in memory.
 */
package com.selsaza.bluebox.ui.goods

import android.content.ClipboardManager
import android.os.Environment
import android.support.v7.widget.RecyclerView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.MaterialNewAdapter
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

    /**
     * Logs in and opens the material home from the store tab through layout_scgl.
     */
    private fun materials() = AppHost().login().step("tap tab_mine").step("tap layout_scgl")

    /**
     * primaryClip!! fails the test when nothing was copied; the text of item 0 is returned.
     */
    private fun clipboard() = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /**
     * Each text must appear in the dump, whose lines read "id: text"; on a failure the whole dump
     * is the message.
     */
    private fun assertShows(host: AppHost, vararg texts: String) = texts.forEach { assertTrue(host.screen(), host.screen().contains(it)) }

    @Test
    fun materialsByBrandAreDownloadedWithTheirTextCopied() {
        val host = materials()
        assertTrue(host.activity is MaterialHomeActivity)
        // One tab a brand; the first brand's materials, without the withdrawn one.
        assertShows(host, "蓝盒乳业", "清风", "tv_title: 1段奶粉新客福利", "tv_title: 2段奶粉囤货季")
        assertFalse(host.screen().contains("已下架的素材"))

        // The download is of material 4001: its text goes to the clipboard and its images are
        // saved.
        host.step("tap tv_download")
        assertEquals("素材保存成功,内容已复制到粘贴板", ShadowToast.getTextOfLatestToast())
        assertTrue(clipboard().startsWith("宝宝的第一口奶粉"))
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // File.length() is 0 for a missing file, so a file that is missing or empty fails:
        // mat_4001_1.png to mat_4001_3.png must all hold bytes.
        assertTrue((1..3).all { File(downloads, "mat_4001_$it.png").length() > 0 })

        // Turned, the brand's page the fragment manager restores keeps its brand.
        val page = (host.step("tap 清风").step("rotate").activity as MaterialHomeActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:1")!!
        // Tag index 1 is the second brand tab, 清风; the adapter's listData must hold only that
        // brand's material.
        assertEquals(listOf("夜用纸尿裤推荐"), (page.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as MaterialNewAdapter).listData.map { it.title })
    }

    @Test
    fun searchFindsMaterialsByGoodsName() {
        // The first tap on tv_search opens the search screen, and the second one runs the search
        // for the typed text.
        val host = materials().step("tap tv_search").step("type edit_search 纸尿裤").step("tap tv_search")
        assertTrue(host.activity is MaterialSearchActivity)
        assertShows(host, "tv_title: 夜用纸尿裤推荐")
        // No milk-powder material may show up for the diaper search.
        assertFalse(host.screen().contains("奶粉"))
    }

    @Test
    fun sharingSendsTheMaterialPageAndCopiesItsLink() {
        val host = materials().step("tap tv_share")
        assertShows(host, "tv_wx: 微信好友")
        host.step("tap tv_wx")
        // The share is checked through the last log line tagged ShareSDK.
        val shared = ShadowLog.getLogsForTag("ShareSDK").last().msg
        // The line must name the title, the page path with id 4001 and dealers_id 10001, and
        // shareType=4.
        assertTrue(shared, shared.startsWith("Wechat share") && shared.contains("title=1段奶粉新客福利") &&
            shared.contains("wechat/#/good-material?id=4001&dealers_id=10001") && shared.contains("shareType=4"))

        host.step("tap tv_share").step("tap tv_link")
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        // The copied link ends with the same page path the share sent.
        assertTrue(clipboard().endsWith("wechat/#/good-material?id=4001&dealers_id=10001"))
    }

    /** The goods detail page of 蓝盒婴儿奶粉 1段, reached from the goods of an activity. */
    private fun goodsDetail() = AppHost().login().step("tap tab_mine").step("tap layout_flzx").step("tap 奶粉季度进货返利").step("tap tv_market")

    @Test
    fun goodsDetailMaterialsKeepTheirLikesAndCounters() {
        val host = goodsDetail()
        assertTrue(host.activity is GoodsDetailActivity)
        // Counters before any tap: 5 shares, 3 downloads, 0 likes.
        assertShows(host, "tv_title: #奶粉,新客#1段奶粉新客福利", "tv_share: 分享5", "tv_download: 下载3", "tv_top: 赞0")

        // Like, download, share and close the share dialog; each of the three counters rises by
        // one.
        host.step("tap tv_top").step("tap tv_download").step("tap tv_share").step("tap tv_close")
        assertShows(host, "tv_share: 分享6", "tv_download: 下载4", "tv_top: 赞1")
        assertEquals("素材保存成功,内容已复制到粘贴板", ShadowToast.getTextOfLatestToast())

        // The next load shows what the stand-in kept; a second tap takes the like back.
        host.step("back").step("tap tv_market")
        // Reopened from the activity, the page still shows the raised counters.
        assertShows(host, "tv_share: 分享6", "tv_download: 下载4", "tv_top: 赞1")
        host.step("tap tv_top").step("back").step("tap tv_market")
        // The second like tap brings the count back to 0.
        assertShows(host, "tv_top: 赞0")
    }

    @Test
    fun materialDetailCountsItsViews() {
        val host = goodsDetail().step("tap tv_content")
        assertTrue(host.activity is MaterialDetailActivity)
        // The detail shows the dealer, goods, guide price, image counter and earnings of material
        // 4001.
        assertShows(host, "tv_dealersName: 蓝盒官方", "tv_goodsName: 蓝盒婴儿奶粉 1段 800g", "tv_guidePrice: ¥281.48", "tv_count: 1/3", "tv_earnings: 赚¥12.00")

        // The view sent with the first visit shows on the next.
        host.step("back").step("tap tv_content")
        // Reads the number after "tv_eye: "; find()!! fails if the field is missing, and the check
        // is a lower bound, not an exact count.
        assertTrue(host.screen(), Regex("tv_eye: (\\d+)").find(host.screen())!!.groupValues[1].toInt() >= 13)
    }

    @Test
    fun withdrawnMaterialIsRefused() {
        // Opens MaterialDetailActivity directly with EXTRA-ID 4004, without going through any
        // list.
        val host = AppHost().login().step("launch MaterialDetailActivity EXTRA-ID=4004")
        assertShows(host, "tv_error: 素材不存在")
    }
}
