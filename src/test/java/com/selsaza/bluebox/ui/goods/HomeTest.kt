/*
 * Drives the logged-in home screen through AppHost under Robolectric and checks what it shows: the
 * store title, the ad block with its pager and grid, the activity ad list, the category tabs, and
 * where ads, category entries, tabs and brand logos lead. Each test starts a fresh AppHost, logs
 * in, and feeds it text steps such as "tap id", "tap text", "back" or "rotate". It then reads
 * views, adapters or the text dump from screen(). Goods lists are read through goodsOf and
 * pageGoods, which find a pager page by its "android:switcher" fragment tag, so the pager must
 * already have created that page.
 */
package com.selsaza.bluebox.ui.goods

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.ui.user.MessageCenterActivity
import com.selsaza.bluebox.ui.user.WebContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeShowsTheStoreItsAdsCategoriesBrandsAndAllGoods() {
        val home = AppHost().login().activity!!

        assertEquals("蓝盒体验店", home.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layout_ad).visibility)
        // The ad pager holds two pages, and adsOpenTheirGoodsOrPage taps the second one.
        assertEquals(2, home.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals(4, home.findViewById<RecyclerView>(R.id.grid).adapter!!.itemCount)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.grid).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_titleLogo).visibility)
        // One activity ad: the list has it, its title shows only from four.
        assertEquals(1, home.findViewById<RecyclerView>(R.id.recyclerViewActive).adapter!!.itemCount)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tv_titleActive).visibility)
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // Tab titles in order: "全部" first, then the categories, so "美妆护肤" sits at index 4, the
        // index homeTabListsTheGoodsOfItsCategory reads.
        assertEquals(listOf("全部", "母婴食品", "母婴用品", "营养保健", "美妆护肤"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun bannersAloneKeepTheAdBlock() {
        val host = AppHost().start()
        val ads = AppHost.server.db.getAsJsonArray("ads")
        // Drops every mid_b_three ad from AppHost.server before log-in; toList() iterates over a
        // copy so removing from the JsonArray does not disturb the loop.
        ads.toList().filter { it.asJsonObject.get("code").asString == "mid_b_three" }.forEach { ads.remove(it) }
        // Logs in step by step after the edit, so the home that opens reads the trimmed ads.
        host.step("dialog 同意").step("type edit_phone 13800000001").step("type edit_pwd boss123").step("tap tv_login")

        // With only banners left, layout_ad must still be shown.
        assertEquals(View.VISIBLE, host.activity!!.findViewById<View>(R.id.layout_ad).visibility)
    }

    @Test
    fun adsOpenTheirGoodsOrPage() {
        // The first ad image leads to a goods detail, whose dump must name its goods.
        val host = AppHost().login().step("tap iv_ad1")
        assertTrue(host.activity is GoodsDetailActivity)
        assertTrue(host.screen(), host.screen().contains("蓝盒营养米粉 250g"))

        // "back" returns home; "viewPager/#1" taps the pager's page at index 1.
        host.step("back").step("tap viewPager/#1")
        val page = host.activity!!
        assertTrue(page is WebContentActivity)
        // The expected URL is built from AppHost.server.baseUrl, and the WebView's shadow gives
        // the last URL it loaded.
        assertEquals(AppHost.server.baseUrl + "wechat/guide.html", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun homeTabListsTheGoodsOfItsCategory() {
        val host = AppHost().login()
        // Page 0 is the "全部" page; goodsOf counts every loaded row, not only those on screen.
        assertEquals(10, pageGoods(homePages(host), R.id.viewPagerGoods, 0).size)

        // Selects the tab by its title; its page is index 4 in the pager.
        host.step("tap tabLayout/美妆护肤")
        assertEquals(listOf("花语修护精华液 30ml", "花语保湿面霜 50g", "花语滋润唇膏 4g"), pageGoods(homePages(host), R.id.viewPagerGoods, 4))
    }

    @Test
    fun categoryWithSubCategoriesHasATabForEach() {
        // Taps the category entry on the home by its text, opening CategoryListActivity.
        val host = AppHost().login().step("tap 母婴食品")
        val screen = host.activity as CategoryListActivity
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("全部", "奶粉", "辅食"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // "全部" lists the goods of the category and of all below it.
        assertEquals(6, pageGoods(screen.supportFragmentManager, R.id.viewPager, 0).size)

        host.step("tap tabLayout/辅食")
        assertEquals(listOf("蓝盒营养米粉 250g", "蓝盒营养米粉 500g"), pageGoods(screen.supportFragmentManager, R.id.viewPager, 2))
        // Rotation recreates the activity, so the page is read through the new activity's fragment
        // manager; the restored page at index 2 must keep its sub-category.
        val turned = host.step("rotate").activity as CategoryListActivity
        assertEquals(listOf("蓝盒营养米粉 250g", "蓝盒营养米粉 500g"), pageGoods(turned.supportFragmentManager, R.id.viewPager, 2))
    }

    @Test
    fun categoryWithoutSubCategoriesHasOnePage() {
        val host = AppHost().login().step("tap 营养保健")
        val screen = host.activity as CategoryListActivity
        // With no sub-categories the tab bar is hidden and the only page is index 0.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tabLayout).visibility)
        assertEquals(listOf("康源儿童钙片 60粒", "康源深海鱼油 90粒"), pageGoods(screen.supportFragmentManager, R.id.viewPager, 0))
    }

    @Test
    fun brandLogoListsTheGoodsOfTheBrand() {
        // "#2" taps the logo at index 2, the third in the list.
        val host = AppHost().login().step("tap recyclerViewLogo/#2")
        val screen = host.activity as BrandGoodsActivity
        assertEquals("康源", screen.findViewById<TextView>(R.id.tv_titleBar_title).text.toString())
        assertEquals(listOf("康源儿童钙片 60粒", "康源深海鱼油 90粒"), goodsOf(screen.findViewById(R.id.recyclerView)))
    }

    @Test
    fun readingTheUnreadMessagesClearsTheIndicator() {
        val host = AppHost().login()
        // shows() compares the drawables' constant states; icon_main_message stands for unread
        // messages.
        assertTrue(shows(host.activity!!.findViewById(R.id.iv_message), R.drawable.icon_main_message))

        host.step("tap iv_message")
        assertTrue(host.activity is MessageCenterActivity)
        host.step("tap 新品上架通知")
        assertTrue(host.screen(), host.screen().contains("蓝盒营养米粉已上架"))
        // Back on the home, which must refresh the indicator after the read.
        host.step("back")
        // One unread message is left.
        assertTrue(shows(host.activity!!.findViewById(R.id.iv_message), R.drawable.icon_main_message))

        host.step("tap iv_message").step("tap 分销申请结果").step("back")
        // With both messages read, the indicator switches to the _read drawable.
        assertTrue(shows(host.activity!!.findViewById(R.id.iv_message), R.drawable.icon_main_message_read))
    }

    @Test
    fun staffSeeOnlyTheirOwnMessages() {
        // Logs in as a staff account of store 10001, then opens the message center.
        val host = AppHost().login("13800000002", "staff123", store = "10001").step("tap iv_message")
        assertTrue(host.screen(), host.screen().contains("排班提醒"))
        // The boss's message must not reach the staff account.
        assertFalse(host.screen(), host.screen().contains("新品上架通知"))
    }
}
