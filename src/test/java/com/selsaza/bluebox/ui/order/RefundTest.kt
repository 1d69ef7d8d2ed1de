/*
 * Drives the refund form for a paid order and the after-sales screens for an existing return,
 * checking both the toasts and the server's refunds table. Each submit is checked for its message
 * and for whether a refunds row was written or changed. The return shipment moves re_statu_yo from
 * 20 to 30 only when company, number, fee and photo are all given.
 */
package com.selsaza.bluebox.ui.order

import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** E1–E4: SO…0002 is paid (¥267.00) and not shipped; SO…0003 has a return awaiting its shipment back. */
@RunWith(RobolectricTestRunner::class)
class RefundTest {

    /**
     * Returns every refund row of an order; an empty list means no application was stored.
     */
    private fun refunds(sn: String) = AppHost.server.table("refunds").filter { it.str("order_sn") == sn }

    /**
     * Reaches the refund form through the awaiting-shipment list's search for the paid order.
     */
    private fun refundForm() = AppHost().login().step("tap tab_mine").step("tap layout_send").step("tap tv_search")
        .step("type edit_search SO202605020002").step("search edit_search").step("tap 订单:SO202605020002").step("tap tv_refund").step("tap layout_1")

    @Test
    fun refundIsAppliedForWithReasonAmountAndPhoto() {
        // Both pickers are set before submitting, and the gallery step attaches one photo.
        val host = refundForm().step("tap tv_cause").step("dialog 变形/破损").step("tap tv_status").step("dialog 未收到货")
            .step("tap 添加图片").step("tap tv_gallery").step("type edit_refundPrice 100").step("tap tv_submit")
        assertEquals("售后申请已提交，请等待审核", ShadowToast.getTextOfLatestToast())
        val refund = refunds("SO202605020002").single()
        // The typed 100 is stored with two decimals.
        assertEquals("100.00", refund.str("return_money"))
        // The chosen reason is stored by its code, not by its label.
        assertEquals("2", refund.str("return_reason"))
        // The photo goes as its stored path (S15), which the stand-in keeps.
        assertTrue(refund.getAsJsonObject("img_list").str("10").let { it.startsWith("img/up_") && it in AppHost.server.uploads })
        // A successful submit returns to the search screen it came from.
        assertTrue(host.activity is OrderSearchActivity)
    }

    @Test
    fun theAmountMayNotPassWhatWasPaid() {
        refundForm().step("tap tv_cause").step("dialog 其他").step("tap tv_status").step("dialog 已收到货")
            .step("type edit_refundPrice 300").step("tap tv_submit")
        // 300 is more than the 267.00 paid, so the app refuses it and names the limit in the
        // message.
        assertEquals("退款金额不能超过可退金额¥267.00", ShadowToast.getTextOfLatestToast())
        assertTrue(refunds("SO202605020002").isEmpty())
    }

    @Test
    fun reasonAndGoodsStatusAreNeeded() {
        // The reason is checked first and the goods status second, and neither refused submit
        // stores a row.
        val host = refundForm().step("tap tv_submit")
        assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast())
        host.step("tap tv_cause").step("dialog 错发").step("tap tv_submit")
        assertEquals("请选择货物状态", ShadowToast.getTextOfLatestToast())
        assertTrue(refunds("SO202605020002").isEmpty())
    }

    private fun afterSales() = AppHost().login().step("tap tab_mine").step("tap layout_after")

    @Test
    fun afterSalesListShowsTheRefunds() {
        val screen = afterSales().screen()
        assertTrue(screen, screen.contains("订单:SO202605030003"))
        // The list shows both the refund's kind and its current state.
        assertTrue(screen, screen.contains("退款退货") && screen.contains("待寄回商品"))
        // Each goods row shows its own price (S22), not the refund's total.
        assertTrue(screen, screen.contains("¥188.00") && screen.contains("×1"))
    }

    @Test
    fun refundDetailShowsItsStateAndWhereToReturn() {
        val host = afterSales().step("tap 订单:SO202605030003")
        assertTrue(host.activity is OrderRefundDetailActivity)
        val screen = host.screen()
        assertTrue(screen, screen.contains("待寄回商品"))
        assertTrue(screen, screen.contains("退货地址: 上海市浦东新区仓库路8号"))
        // tv_submit is offered while the goods still have to be sent back.
        assertTrue(screen, screen.contains("tv_submit"))
        // Only the text after the dialog marker is checked, so the service reply is read from the
        // dialog alone.
        val reply = host.step("tap tv_service").screen().substringAfter("dialog:")
        assertTrue(reply, reply.contains("客服回复") && reply.contains("请按退货地址寄回商品"))
    }

    @Test
    fun returnShipmentIsSubmitted() {
        val host = afterSales().step("tap 订单:SO202605030003").step("tap tv_submit").step("tap tv_invoiceName").step("dialog 中通快递")
            .step("type edit_no ZT123456").step("type edit_price 12").step("tap iv_image#2").step("tap tv_gallery").step("tap tv_submit")
        assertEquals("物流信息已提交", ShadowToast.getTextOfLatestToast())
        val refund = refunds("SO202605030003").single()
        // Submitting moves the return from state 20 to 30 and stores the company by its code
        // rather than its name.
        assertEquals("30", refund.str("re_statu_yo"))
        assertEquals("ZTO", refund.str("company_code"))
        assertTrue(host.activity is OrderRefundDetailActivity)
        // The detail reopens showing the new state and the tracking number.
        assertTrue(host.screen(), host.screen().contains("商品寄回中") && host.screen().contains("ZT123456"))
    }

    @Test
    fun returnShipmentNeedsCompanyNumberFeeAndPhoto() {
        // Each submit names the first field still missing, in this order: company, number, fee,
        // photo.
        val host = afterSales().step("tap 订单:SO202605030003").step("tap tv_submit").step("tap tv_submit")
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast())
        host.step("tap tv_invoiceName").step("dialog 顺丰速运").step("tap tv_submit")
        assertEquals("请填写物流单号", ShadowToast.getTextOfLatestToast())
        host.step("type edit_no SF1").step("tap tv_submit")
        assertEquals("请填写快递费用", ShadowToast.getTextOfLatestToast())
        host.step("type edit_price 10").step("tap tv_submit")
        assertEquals("请上传快递面单照", ShadowToast.getTextOfLatestToast())
        // None of the refused submits changed the return's state.
        assertEquals("20", refunds("SO202605030003").single().str("re_statu_yo"))
    }
}
