/*
 * Checks the order list tabs, search, detail, payment and cancellation for the seeded orders.
 * Lists are read from the adapters rather than from the screen text: listed walks the view tree
 * under a root and gathers the order numbers of every OrderAdapter it meets. Most tests reach a
 * single order through detail, which searches for the order's number and taps the matching row.
 */
package com.selsaza.bluebox.ui.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.OrderAdapter
import com.selsaza.bluebox.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** D8–D12 on the seed's orders: SO…0001 unpaid, SO…0002 paid, SO…0003 shipped, SO…0004 done (by the staff member). */
@RunWith(RobolectricTestRunner::class)
class OrderTest {

    /**
     * first throws if no order has that number.
     */
    private fun order(sn: String) = AppHost.server.table("orders").first { it.str("order_sn") == sn }

    /**
     * Opens the store tab's unpaid entry, which shows the order list on its unpaid tab.
     */
    private fun unpaid() = AppHost().login().step("tap tab_mine").step("tap layout_pay")

    @Test
    fun ordersAreListedByStatus() {
        val host = unpaid()
        assertTrue(listed(host).toString(), "SO202605010001" in listed(host) && "SO202605020002" !in listed(host))
        // The tab is tapped by its label, which switches the list to the orders awaiting shipment.
        host.step("tap 待发货")
        assertTrue(listed(host).toString(), "SO202605020002" in listed(host))
    }

    @Test
    fun aTabListsItsOrdersAgainWhenComeBackTo() {
        val host = AppHost().login().step("tap tab_mine").step("tap tv_all")
        // Each label is tapped in turn, ending back on 全部, the first tab.
        listOf("待付款", "待发货", "待收货", "待评价", "全部").forEach { host.step("tap tabLayout/$it") }
        // The pager built the 全部 tab's view anew: it loads again.
        val all = (host.activity as OrderListActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0")!!.view!!
        // The tag is the one FragmentPagerAdapter gives the fragment at position 0, so only the 全部
        // tab's view is searched, whichever tab is showing.
        assertTrue(listed(host, all).toString(), "SO202605010001" in listed(host, all))
    }

    @Test
    fun aTabKeepsItsStatusWhenTheScreenTurns() {
        // Rotation rebuilds the activity, and the list must still hold only the order awaiting
        // shipment.
        val host = AppHost().login().step("tap tab_mine").step("tap tv_all").step("tap tabLayout/待发货").step("rotate")
        assertEquals(listOf("SO202605020002"), listed(host))
    }

    @Test
    fun staffSeeOnlyTheirOwnOrders() {
        // Logs in as staff of store 10001. The staff member's finished order shows, and the boss's
        // unpaid one does not.
        val host = AppHost().login("13800000002", "staff123", store = "10001").step("tap tab_mine").step("tap tv_all")
        assertTrue(listed(host).toString(), "SO202605050004" in listed(host) && "SO202605010001" !in listed(host))
    }

    /** The order numbers the order lists under [root] hold (all loaded rows, not only those on screen). */
    private fun listed(host: AppHost, root: View = host.activity!!.window.decorView): List<String> {
        val numbers = ArrayList<String>()
        // Collects depth first, so the numbers come in view-tree order and lists nested inside
        // pager fragments are found too.
        fun walk(view: View) {
            ((view as? RecyclerView)?.adapter as? OrderAdapter)?.let { list -> numbers += list.listData.map { it.order_sn } }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return numbers
    }

    /** The detail of order [sn], found by its number. */
    private fun detail(sn: String) = unpaid().step("tap tv_search").step("type edit_search $sn").step("search edit_search").step("tap 订单:$sn")

    @Test
    fun searchFindsOrdersByGoodsNameOrNumber() {
        val host = unpaid().step("tap tv_search").step("type edit_search 纸尿裤").step("search edit_search")
        assertTrue(host.activity is OrderSearchActivity)
        // The goods-name search matches the order that holds that goods and skips the unpaid one.
        assertTrue(listed(host).toString(), "SO202605020002" in listed(host) && "SO202605010001" !in listed(host))
        // A new query on the same screen replaces the earlier results rather than adding to them.
        host.step("type edit_search SO202605030003").step("search edit_search")
        assertEquals(listOf("SO202605030003"), listed(host))
    }

    @Test
    fun detailShowsTheOrder() {
        val host = detail("SO202605010001")
        assertTrue(host.activity is OrderDetailActivity)
        val screen = host.screen()
        assertTrue(screen, screen.contains("待付款"))
        assertTrue(screen, screen.contains("收货人: 张店长"))
        assertTrue(screen, screen.contains("¥396.00"))
        // An unpaid order offers both pay and cancel; the check goes by view id in the dump.
        assertTrue(screen, screen.contains("tv_selfBuy") && screen.contains("tv_cancel"))
    }

    @Test
    fun payingAnUnpaidOrderLeavesItUnpaid() {
        val host = detail("SO202605010001").step("tap tv_selfBuy").step("tap layout_wxpay")
        // The payment is answered as unpaid, so the order stays unpaid and the detail stays open.
        assertEquals("未支付：支付替身不进行支付", ShadowToast.getTextOfLatestToast())
        assertEquals("0", order("SO202605010001").str("pay_status"))
        assertTrue(host.activity is OrderDetailActivity)
    }

    @Test
    fun cancellingAnOrderTakesItOffTheUnpaidList() {
        val host = detail("SO202605010001").step("tap tv_cancel").step("dialog ok")
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast())
        // Cancelling sets order_status to 1 on the server.
        assertEquals("1", order("SO202605010001").str("order_status"))
        // Back on the search, which shows the order again, cancelled.
        assertTrue(host.activity is OrderSearchActivity)
        assertTrue(host.screen(), host.screen().contains("已取消"))
    }

    @Test
    fun aPaidOrderCanNeitherBePaidNorCancelled() {
        val screen = detail("SO202605020002").screen()
        assertTrue(screen, screen.contains("待发货"))
        assertFalse(screen, screen.contains("tv_selfBuy") || screen.contains("tv_cancel"))
        // A paid order offers a refund instead of pay or cancel.
        assertTrue(screen, screen.contains("tv_refund"))
    }
}
