/*
 * Covers the goods tab, search, the goods detail page with its prices and reviews, the share card,
 * distribution applications, the spec dialog's quantity rules, buying by trade mode and the cart
 * badge. Most tests reach an item through open(), which searches from the home page and taps the
 * first result, so the keyword must bring the intended item first. text() prefers a showing
 * dialog's view over the activity's, because the spec and share dialogs reuse ids such as tv_price
 * and tv_count.
 */
package com.selsaza.bluebox.ui.goods

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.entity.goods.CommentEntity
import com.selsaza.bluebox.ui.main.GoodsFragment
import com.selsaza.bluebox.ui.main.MainActivity
import com.selsaza.bluebox.ui.order.ConfirmOrderActivity
import com.selsaza.bluebox.ui.order.ShareOrderActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

// Drawn for real, so that the filter drawer slides open.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GoodsTest {

    /**
     * Finds the GoodsFragment among MainActivity's fragments and reads the goods in its list.
     */
    private fun goodsTab(host: AppHost) =
        goodsOf((host.activity as MainActivity).supportFragmentManager.fragments.first { it is GoodsFragment }.view!!.findViewById(R.id.recyclerView))

    /**
     * The last showing dialog wins if it has the id; otherwise the activity's view is used, and a
     * view missing from both throws.
     */
    private fun text(host: AppHost, id: Int) = (ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.findViewById<TextView>(id)
        ?: host.activity!!.findViewById<TextView>(id)).text.toString()

    @Test
    fun goodsTabSortsAndFilters() {
        val host = AppHost().login().step("tap tab_goods")
        // The first load shows ten goods.
        assertEquals(10, goodsTab(host).size)

        // The first price tap sorts one way and the second reverses it, so a different item comes
        // first.
        host.step("tap tv_searchPrice")
        assertEquals("蓝盒婴儿奶粉 1段 800g", goodsTab(host).first())
        host.step("tap tv_searchPrice")
        assertEquals("清风婴儿湿巾 80抽", goodsTab(host).first())

        // Drawing the screen lets the drawer slide in.
        host.step("tap tv_filter").save()
        // Category and stage tags, then confirm; the result holds two 1段 items with the same name.
        host.step("tap 奶粉").step("tap 1段").step("tap tv_confirm")
        assertEquals(listOf("蓝盒婴儿奶粉 1段 800g", "蓝盒婴儿奶粉 1段 800g"), goodsTab(host))

        host.step("tap tv_filter").save()
        // Reset clears the earlier tags, so only the brand filter applies.
        host.step("tap tv_reset").step("tap 清风").step("tap tv_confirm")
        assertEquals(listOf("清风婴儿湿巾 80抽", "清风纸尿裤 L 52片", "清风纸尿裤 XL 44片"), goodsTab(host))
    }

    @Test
    fun searchFindsGoodsByNameOrNumber() {
        // The search action is sent from the edit field itself.
        val host = AppHost().login().step("tap tv_search").step("type edit_search 纸尿裤").step("search edit_search")
        assertEquals(listOf("清风纸尿裤 L 52片", "清风纸尿裤 XL 44片"), goodsOf(host.activity!!.findViewById(R.id.recyclerView)))

        // A goods number finds the single item with that code.
        host.step("type edit_search 6901000000011").step("search edit_search")
        assertEquals(listOf("蓝盒婴儿奶粉 1段 800g"), goodsOf(host.activity!!.findViewById(R.id.recyclerView)))
    }

    @Test
    fun detailShowsPricesTaxReviewsAndPictures() {
        val host = open("6901000000011")
        assertTrue(host.activity is GoodsDetailActivity)
        // Worked: 216.02 is the 198.00 base plus 18.02 tax, and the retail 281.48 below is 258.00
        // plus 23.48, both taxes about 9.1% of their base.
        assertEquals("¥216.02", text(host, R.id.tv_price))
        assertEquals("税金:18.02", text(host, R.id.tv_tax))
        assertEquals("建议零售价: ¥281.48   税金: 23.48", text(host, R.id.tv_channelPrice))
        assertEquals("商品评价(4)", text(host, R.id.tv_commentTitle))
        assertEquals("¥12.00", text(host, R.id.tv_earnings))
        // The first of three pictures is shown.
        assertEquals("1/3", text(host, R.id.tv_pageCount))
        // This item's buy button reads 分享购买; confirmSharesOrBuysByTradeMode shows that it leads to
        // sharing.
        assertEquals("分享购买", text(host, R.id.tv_myselfBuy))
        assertEquals(View.VISIBLE, host.activity!!.findViewById<View>(R.id.tv_userGuide).visibility)

        // The tax rule comes from the config loaded when the session started.
        host.step("tap tv_tax")
        assertTrue(host.screen(), host.screen().contains("税金规则"))
        assertTrue(host.screen(), host.screen().contains("跨境综合税率"))
    }

    @Test
    fun staffDoNotSeeEarnings() {
        // The same item opened after a staff login hides the earnings view.
        val host = open("6901000000011", AppHost().login("13800000002", "staff123", store = "10001"))
        assertEquals(View.GONE, host.activity!!.findViewById<View>(R.id.tv_earnings).visibility)
    }

    @Test
    fun reviewsShowTheirScoresNewestFirst() {
        val host = open("6901000000011").step("tap tv_more")
        assertTrue(host.activity is GoodsCommentActivity)
        assertEquals("4.4", text(host, R.id.tv_eva_total_points))
        assertEquals("4.3", text(host, R.id.tv_eva_desc_points))
        assertEquals("4.5", text(host, R.id.tv_eva_shipping_points))
        // The adapter's data is read directly to check full names and their order, while the
        // screen shows masked ones.
        @Suppress("UNCHECKED_CAST")
        val reviews = host.activity!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as _BaseRecyclerAdapter<CommentEntity.Info>
        assertEquals(listOf("赵女士", "刘妈妈", "陈先生", "王女士"), reviews.listData.map { it.user_name })
        // Names are masked to their first character.
        assertTrue(host.screen(), host.screen().contains("赵***") && host.screen().contains("赞 7"))
    }

    @Test
    fun shareCardCarriesTheLinkAndIsSavedOrShared() {
        // The share dialog shows the store name and the retail price with tax.
        val host = open("6901000000011").step("tap iv_share")
        assertEquals("蓝盒体验店", text(host, R.id.tv_storeName))
        assertEquals("¥281.48", text(host, R.id.tv_price))
        assertTrue((ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_qCode).drawable as BitmapDrawable).bitmap != null)

        host.step("tap tv_link")
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast())
        val app = host.activity!!.application
        val link = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The link is the server's base URL plus a URL-encoded item path carrying item id 1 and
        // dealer 10001.
        assertEquals(AppHost.server.baseUrl + "wechat/redirect.html?q=%2Fitem-detail%3Fid%3D1%26dealers_id%3D10001%26staff_id%3D", link)

        host.step("tap iv_share").step("tap tv_save")
        // Saving writes a jpg into the public Downloads folder.
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()!!.any { it.name.endsWith(".jpg") })

        host.step("tap iv_share").step("tap tv_wx")
        // The share is checked through the last log line under the ShareSDK tag, and a non-empty
        // jpg must be in the external cache.
        val shared = ShadowLog.getLogsForTag("ShareSDK").last().msg
        assertTrue(shared, shared.startsWith("Wechat share") && shared.contains("shareType=2"))
        assertTrue(app.externalCacheDir!!.listFiles()!!.any { it.name.endsWith(".jpg") && it.length() > 0 })
    }

    @Test
    fun applyingToDistributeAControlledItemPutsItInReview() {
        // open takes any keyword, here a name, whose first match is the controlled item.
        val host = open("花语修护精华液")
        assertEquals("申请分销", text(host, R.id.tv_myselfBuy))

        // The apply button and then 确定 send the application.
        host.step("tap tv_myselfBuy").step("tap 确定")
        // The page reloads at once (its materials may toast after it).
        assertTrue(ShadowToast.showedToast("申请已提交，请等待审核"))
        val button = host.activity!!.findViewById<TextView>(R.id.tv_myselfBuy)
        assertEquals("审核中", button.text.toString())
        // While under review the button is disabled.
        assertFalse(button.isEnabled)
    }

    @Test
    fun theReasonOfARefusalShowsUntilItIsConfirmed() {
        val host = open("花语保湿面霜")
        // The refusal reason shows on the first opening.
        assertTrue(host.screen(), host.screen().contains("资质不全"))
        host.step("tap 确定").step("back")

        // The search field keeps its keyword, so searching again and opening the first result
        // reopens the item, now without the reason.
        host.step("search edit_search").step("tap recyclerView/#0")
        assertFalse(host.screen(), host.screen().contains("资质不全"))
        assertEquals("申请分销", text(host, R.id.tv_myselfBuy))
    }

    @Test
    fun specDialogPicksVariantAndQuantityWithinTheRules() {
        val host = open("6901000000011").step("tap tv_myselfBuy")
        // The spec dialog opens at quantity 1.
        assertTrue(host.screen(), host.screen().contains("库存:有库存"))
        assertEquals("平台价: ¥216.02", text(host, R.id.tv_salePrice))
        assertEquals("1", text(host, R.id.tv_count))

        // 2段: at least 2, in steps of 2, at most 20.
        host.step("tap 2段")
        // Choosing 2段 raises the count to its least, 2; minus does nothing at that floor, and add
        // steps by 2.
        assertEquals("2", text(host, R.id.tv_count))
        host.step("tap tv_minus")
        assertEquals("2", text(host, R.id.tv_count))
        host.step("tap tv_add")
        assertEquals("4", text(host, R.id.tv_count))
        // Each typed quantity pairs with its toast: 5 breaks the step of 2, 22 passes the most of
        // 20, 1 is under the least, 0 is refused outright and x is no number; the typed value is
        // the failure message.
        for ((typed, refusal) in listOf("5" to "请输入正确购买数量", "22" to "超过最大购买数量", "1" to "最少购买2", "0" to "请输入正确购买数量", "x" to "输入正确的数字")) {
            host.step("tap tv_count").step("type edit_message $typed").step("dialog ok")
            assertEquals(typed, refusal, ShadowToast.getTextOfLatestToast())
        }
        host.step("tap tv_count").step("type edit_message 20").step("dialog ok")
        assertEquals("20", text(host, R.id.tv_count))
        // At 20, one more step is refused.
        host.step("tap tv_add")
        assertEquals("超过最大购买数量", ShadowToast.getTextOfLatestToast())

        // No 2段 of that date: the dialog falls back to the first variant that has it.
        host.step("tap 2027-06-30")
        assertTrue(host.screen(), host.screen().contains("货号:6901000002001"))
    }

    @Test
    fun specDialogStopsAtTheStock() {
        // The cart button opens the same dialog with a cart label on confirm.
        val host = open("唇膏").step("tap tv_addCar")
        assertEquals("加入购物车", text(host, R.id.tv_confirm))
        host.step("tap tv_add").step("tap tv_add").step("tap tv_add")
        // Three adds reach 8, and the fourth is refused at the stock.
        assertEquals("8", text(host, R.id.tv_count))
        host.step("tap tv_add")
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anItemOutOfStockCannotBeChosen() {
        val host = open("米粉").step("tap tv_addCar").step("tap 500g")
        assertTrue(host.screen(), host.screen().contains("库存:无库存"))
        // An out-of-stock variant disables the confirm button.
        assertFalse(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).isEnabled)
    }

    @Test
    fun confirmSharesOrBuysByTradeMode() {
        // A cross-border item is bought by sharing it with the customer (D13), for the chosen variant and quantity.
        val host = open("6901000000011").step("tap tv_myselfBuy").step("tap 2段").step("tap tv_confirm")
        // The share page receives the chosen variant's id as EXTRA-ID and the quantity as data.
        val share = host.activity!!
        assertTrue(share is ShareOrderActivity)
        assertEquals("2", share.intent.getStringExtra("EXTRA-ID"))
        assertEquals("2", share.intent.getStringExtra("data"))

        // A general-trade item is bought at once (D5).
        host.step("back").step("back").step("type edit_search 米粉").step("search edit_search").step("tap recyclerView/#0").step("tap tv_myselfBuy")
        // A general-trade item's confirm reads 立即购买 and opens ConfirmOrderActivity with the
        // variant id and quantity 1.
        assertEquals("立即购买", text(host, R.id.tv_confirm))
        host.step("tap tv_confirm")
        val order = host.activity!!
        assertTrue(order is ConfirmOrderActivity)
        assertEquals("2003", order.intent.getStringExtra("EXTRA-ID"))
        assertEquals("1", order.intent.getStringExtra("data"))
    }

    @Test
    fun addingToTheCartCountsInTheBadge() {
        val host = open("米粉")
        // Here tv_count is the detail page's cart badge, read before adding.
        val lines = text(host, R.id.tv_count).toInt()
        // Ten pieces go in through the quantity dialog; the badge counts cart lines, so it grows
        // by one.
        host.step("tap tv_addCar").step("tap tv_count").step("type edit_message 10").step("dialog ok").step("tap tv_confirm")
        assertTrue(ShadowToast.showedToast("加入购物车成功"))
        assertEquals("${lines + 1}", text(host, R.id.tv_count))

        // One more would pass the item's most (10) in the cart: the stand-in refuses it, the count stays.
        host.step("tap tv_addCar").step("tap tv_confirm")
        assertEquals("超过最大购买数量", ShadowToast.getTextOfLatestToast())
        assertEquals("${lines + 1}", text(host, R.id.tv_count))
    }

    /** Logs in (unless [host] is given), searches [keywords] from the home page and opens the first goods found. */
    private fun open(keywords: String, host: AppHost = AppHost().login()): AppHost =
        host.step("tap tv_search").step("type edit_search $keywords").step("search edit_search").step("tap recyclerView/#0")
}
