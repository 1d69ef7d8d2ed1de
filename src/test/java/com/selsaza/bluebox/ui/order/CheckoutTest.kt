/*
 * Runs checkout from the cart tab through placing the order and paying, reading results back from
 * the server's orders, cart and payments tables. For one test the payment plugin's static instance
 * field is swapped by reflection, and it is cleared after every test so that no later test
 * inherits the paying plugin.
 */
package com.selsaza.bluebox.ui.order

import com.chinaums.pppay.unify.UnifyPayListener
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.server.str
import com.selsaza.bluebox.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** D5–D7: check out the cart, pay online (the stand-ins answer unpaid) or offline. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /** A payment plugin that pays: it lies among the tests alone, to check the paid path. */
    private class PayingPlugin : UnifyPayPlugin() {
        /**
         * Holds the listener the checkout registers, so that a request can be answered straight
         * away.
         */
        private var listener: UnifyPayListener? = null
        override fun setListener(listener: UnifyPayListener?) { this.listener = listener }
        /**
         * Answers every request at once with result code "0000", which the paid-path test expects
         * to end in the success toast.
         */
        override fun sendPayRequest(request: UnifyPayRequest?) { listener?.onResult("0000", "") }
    }

    /**
     * The field is static, so set is later called with a null receiver. isAccessible lifts the
     * access checks for the test.
     */
    private val instance = UnifyPayPlugin::class.java.getDeclaredField("instance").apply { isAccessible = true }

    /**
     * Clears the plugin's instance after each test, so a PayingPlugin set by one test never
     * reaches the next.
     */
    @After
    fun unpaid() = instance.set(null, null)

    /**
     * The newest order is the one with the highest numeric order_id. !! fails the test on an empty
     * table, and toInt throws on a non-numeric id.
     */
    private fun newest() = AppHost.server.table("orders").maxByOrNull { it.str("order_id").toInt() }!!

    private fun checkout() = AppHost().login().step("tap tab_car").step("tap tv_confirm")

    @Test
    fun checkoutPlacesTheOrderOfTheSelectedLinesAndEmptiesThem() {
        val host = checkout()
        assertTrue(host.activity is ConfirmOrderActivity)
        val screen = host.screen()
        assertTrue(screen, screen.contains("张店长") && screen.contains("东城区示例路1号"))
        // Only the selected lines are ordered: 2 + 4 = 6 items for 1148.00.
        assertTrue(screen, screen.contains("共6件， 合计：¥1148.00"))

        host.step("tap tv_submit")
        val order = newest()
        assertEquals("1148.00", order.str("order_amount"))
        assertEquals("0", order.str("order_status"))
        // Submitting removes the ordered lines from the cart, leaving only the unselected goods 3.
        assertEquals(listOf("103"), AppHost.server.table("cart").map { it.str("gs_id") })
        // A dialog is up after submit; it is the payment choice that the payment tests tap
        // through.
        assertTrue(host.screen(), host.screen().contains("dialog:"))
    }

    @Test
    fun theStoresRebatePaysPartOfTheOrder() {
        // Using the rebate takes the first brand's 300.00 off the order: 1148 − 300 = 848.
        val host = checkout().step("tap tv_rebate").step("tap tv_submit")
        val order = newest()
        assertEquals("300.00", order.str("rebate_amount"))
        assertEquals("848.00", order.str("order_amount"))
        // 蓝盒乳业's 300.00 went to the order; 清风's 150.00 is left.
        val wallet = host.step("back").step("back").step("tap tab_mine").step("tap layout_qbgl").screen()
        assertTrue(wallet, wallet.contains("tv_balance: 150.00") && wallet.contains("tv_name: 蓝盒乳业\n  tv_fanli: 0.00"))
    }

    @Test
    fun checkoutNeedsAnAddress() {
        // start() stops at the login screen, so the addresses are marked deleted before logging
        // in. The login is then done by hand.
        val host = AppHost().start()
        AppHost.server.table("addresses").forEach { it.addProperty("is_delete", "1") }
        host.step("dialog 同意").step("type edit_phone 13800000001").step("type edit_pwd boss123").step("tap tv_login")
            .step("tap tab_car").step("tap tv_confirm").step("tap tv_submit")
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        // The refused submit leaves all three cart lines in place.
        assertEquals(3, AppHost.server.table("cart").size)
    }

    @Test
    fun onlinePaymentLeavesTheOrderUnpaidAndSaysSo() {
        val host = checkout().step("tap tv_submit").step("tap layout_alipay")
        // The default plugin answers unpaid, so the order keeps pay_status 0 and the checkout
        // stays open. A payment row is still recorded with the chosen method.
        assertEquals(UnifyPayPlugin.RESULT_UNPAID_INFO, ShadowToast.getTextOfLatestToast())
        assertEquals("0", newest().str("pay_status"))
        assertTrue(host.activity is ConfirmOrderActivity)
        assertEquals("aliPayApp", AppHost.server.table("payments").last().str("payment_method"))
    }

    @Test
    fun aPaidAnswerClosesTheCheckout() {
        // The paying plugin is set before any step, so the payment request goes to it.
        instance.set(null, PayingPlugin())
        val host = checkout().step("tap tv_submit").step("tap layout_wxpay")
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // The paid answer closes the checkout and returns to the main screen.
        assertTrue(host.activity is MainActivity)
    }

    @Test
    fun offlineTransferIsAppliedForAndTheOrderListOpens() {
        val host = checkout().step("tap tv_submit").step("tap layout_inline")
        assertTrue(host.activity is OrderOffLineActivity)
        // The offline screen shows the account to transfer to.
        assertTrue(host.screen(), host.screen().contains("6222000011112222333"))

        host.step("tap tv_submit").step("dialog ok")
        assertEquals("线下打款申请已提交，请等待审核", ShadowToast.getTextOfLatestToast())
        // Confirming flags the newest order as applied for offline and opens the order list.
        assertEquals("1", newest().str("offline_apply"))
        assertTrue(host.activity is OrderListActivity)
        // The checkout closed under the list (S11): back leads to the main screen.
        host.step("back")
        assertTrue(host.activity is MainActivity)
    }
}
