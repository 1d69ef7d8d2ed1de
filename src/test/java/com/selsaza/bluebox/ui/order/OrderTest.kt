package com.selsaza.bluebox.ui.order

import android.support.v7.widget.RecyclerView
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

    private fun order(sn: String) = AppHost.server.table("orders").first { it.str("order_sn") == sn }

    private fun unpaid() = AppHost().login().step("tap tab_mine").step("tap layout_pay")

    @Test
    fun ordersAreListedByStatus() {
        val host = unpaid()
        assertTrue(host.screen(), host.screen().contains("订单:SO202605010001"))
        assertFalse(host.screen(), host.screen().contains("订单:SO202605020002"))
        host.step("tap 待发货")
        assertTrue(host.screen(), host.screen().contains("订单:SO202605020002"))
    }

    @Test
    fun staffSeeOnlyTheirOwnOrders() {
        val host = AppHost().login("13800000002", "staff123", store = "10001").step("tap tab_mine").step("tap tv_all")
        assertTrue(host.screen(), host.screen().contains("订单:SO202605050004"))
        assertFalse(host.screen(), host.screen().contains("订单:SO202605010001"))
    }

    /** The order numbers the search screen lists (all loaded rows, not only those on screen). */
    private fun found(host: AppHost) = (host.activity!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as OrderAdapter).listData.map { it.order_sn }

    @Test
    fun searchFindsOrdersByGoodsNameOrNumber() {
        val host = unpaid().step("tap tv_search").step("type edit_search 纸尿裤").step("search edit_search")
        assertTrue(host.activity is OrderSearchActivity)
        assertTrue(found(host).toString(), "SO202605020002" in found(host) && "SO202605010001" !in found(host))
        host.step("type edit_search SO202605030003").step("search edit_search")
        assertEquals(listOf("SO202605030003"), found(host))
    }

    @Test
    fun detailShowsTheOrder() {
        val host = unpaid().step("tap 订单:SO202605010001")
        assertTrue(host.activity is OrderDetailActivity)
        val screen = host.screen()
        assertTrue(screen, screen.contains("待付款"))
        assertTrue(screen, screen.contains("收货人: 张店长"))
        assertTrue(screen, screen.contains("¥396.00"))
        assertTrue(screen, screen.contains("tv_selfBuy") && screen.contains("tv_cancel"))
    }

    @Test
    fun payingAnUnpaidOrderLeavesItUnpaid() {
        val host = unpaid().step("tap 订单:SO202605010001").step("tap tv_selfBuy").step("tap layout_wxpay")
        assertEquals("未支付：支付替身不进行支付", ShadowToast.getTextOfLatestToast())
        assertEquals("0", order("SO202605010001").str("pay_status"))
        assertTrue(host.activity is OrderDetailActivity)
    }

    @Test
    fun cancellingAnOrderTakesItOffTheUnpaidList() {
        val host = unpaid().step("tap 订单:SO202605010001").step("tap tv_cancel").step("dialog ok")
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast())
        assertEquals("1", order("SO202605010001").str("order_status"))
        assertTrue(host.activity is OrderListActivity)
        assertFalse(host.screen(), host.screen().contains("订单:SO202605010001"))
    }

    @Test
    fun aPaidOrderCanNeitherBePaidNorCancelled() {
        val screen = unpaid().step("tap 待发货").step("tap 订单:SO202605020002").screen()
        assertTrue(screen, screen.contains("待发货"))
        assertFalse(screen, screen.contains("tv_selfBuy") || screen.contains("tv_cancel"))
        assertTrue(screen, screen.contains("tv_refund"))
    }
}
