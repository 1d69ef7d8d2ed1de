/*
 * Exercises the cart tab against the server's cart table, reading a line back by its goods id
 * after each tap so that stored quantity or selection and the rendered totals are both checked. A
 * "#n" suffix picks the n-th view with that id on screen, and here iv_select and tv_count run one
 * ahead of the goods rows. Unit prices follow from the seed and the plus test: goods 2 costs
 * 188.00 and goods 1 costs 198.00, so 2 × 198 + 4 × 188 = 1148.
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

/** D1–D4: the cart tab (seed: goods 1 ×2 and goods 2 ×4 selected, goods 3 ×1 not). */
@RunWith(RobolectricTestRunner::class)
class CartTest {

    /**
     * Returns null once the line is deleted; callers that expect the line use !!.
     */
    private fun line(gsId: String) = AppHost.server.table("cart").firstOrNull { it.str("gs_id") == gsId }

    private fun cart() = AppHost().login().step("tap tab_car")

    @Test
    fun cartShowsItsLinesAndTheTotalOfTheSelectedOnes() {
        val screen = cart().screen()
        // The count covers every line, selected or not: 2 + 4 + 1 = 7.
        assertTrue(screen, screen.contains("共计7件商品"))
        assertTrue(screen, screen.contains("蓝盒婴儿奶粉 2段 800g"))
        assertTrue(screen, screen.contains("清风纸尿裤 L 52片"))
        assertTrue(screen, screen.contains("应付合计:  ¥ 1148.00"))
    }

    @Test
    fun plusAndMinusChangeTheQuantityAndTheTotals() {
        val host = cart().step("tap tv_add#2")
        assertEquals("6", line("102")!!.str("num"))
        // One plus moves goods 2 from 4 to 6, a step of 2. That adds 2 × 188 = 376 to the total,
        // giving 1524, and raises the count to 9.
        assertTrue(host.screen(), host.screen().contains("应付合计:  ¥ 1524.00"))
        assertTrue(host.screen(), host.screen().contains("共计9件商品"))

        host.step("tap tv_minus#1")
        assertEquals("1", line("101")!!.str("num"))
        // Minus takes goods 1 from 2 to 1 and removes 198: 1524 − 198 = 1326.
        assertTrue(host.screen(), host.screen().contains("应付合计:  ¥ 1326.00"))
    }

    @Test
    fun plusAndMinusStayWithinMinAndMax() {
        val host = AppHost().login()
        // The row is written straight into the server's table before the cart tab opens, so the
        // screen loads quantity 50.
        line("103")!!.addProperty("num", 50)
        host.step("tap tab_car").step("tap tv_minus#1").step("tap tv_minus#1")
        // goods 1: at least 1.
        assertEquals("1", line("101")!!.str("num"))
        // goods 2: at least 2, so 4 goes to 2 and stays there.
        host.step("tap tv_minus#2").step("tap tv_minus#2")
        assertEquals("2", line("102")!!.str("num"))
        // goods 3: at most 50.
        host.step("tap tv_add#3")
        assertEquals("50", line("103")!!.str("num"))
    }

    @Test
    fun typedQuantityIsCheckedBeforeItIsSent() {
        val host = cart()
        // Each pair is a typed value and the toast it must raise. All four are refused, and 5
        // fails even though it lies between the limits that 8 passes, so goods 2 stays at 4.
        for ((typed, message) in listOf("1" to "最少购买2", "30" to "超过最大购买数量", "5" to "请输入正确购买数量", "x" to "输入正确的数字")) {
            host.step("tap tv_count#3").step("type edit_message $typed").step("dialog ok")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        assertEquals("4", line("102")!!.str("num"))
        host.step("tap tv_count#3").step("type edit_message 8").step("dialog ok")
        assertEquals("8", line("102")!!.str("num"))
    }

    @Test
    fun theStandInRefusesMoreThanIsInStock() {
        // 121 passes the app's own checks for goods 1, but the server answers that stock is short,
        // and the stored quantity stays 2.
        cart().step("tap tv_count#2").step("type edit_message 121").step("dialog ok")
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast())
        assertEquals("2", line("101")!!.str("num"))
    }

    @Test
    fun selectingGoodsOrABrandChangesTheTotal() {
        val host = cart().step("tap iv_select#3")
        assertEquals("0", line("102")!!.str("is_select"))
        // With goods 2 cleared, only goods 1 counts: 2 × 198 = 396.
        assertTrue(host.screen(), host.screen().contains("应付合计:  ¥ 396.00"))

        // The first select box acts on the whole brand. One tap selects its goods again and the
        // next clears them all, down to 0.00. Goods 3 stays out of the total throughout.
        host.step("tap iv_select#1")
        assertEquals("1", line("102")!!.str("is_select"))
        assertTrue(host.screen(), host.screen().contains("应付合计:  ¥ 1148.00"))
        host.step("tap iv_select#1")
        assertEquals("0", line("101")!!.str("is_select"))
        assertTrue(host.screen(), host.screen().contains("应付合计:  ¥ 0.00"))
    }

    @Test
    fun deletingALineRemovesItAndUpdatesTheCount() {
        val host = cart().step("tap tv_delete#1")
        assertEquals(null, line("101"))
        assertFalse(host.screen(), host.screen().contains("蓝盒婴儿奶粉 1段 800g"))
        assertTrue(host.screen(), host.screen().contains("共计5件商品"))
        // Deleting goods 1 removes 2 items and 396: 7 − 2 = 5 and 1148 − 396 = 752.
        assertTrue(host.screen(), host.screen().contains("应付合计:  ¥ 752.00"))
    }

    @Test
    fun goodsAreAddedFromTheGoodsScreenWithinTheirLimits() {
        // 蓝盒营养米粉 250g: 1 to 10 a line.
        val host = AppHost().login().step("tap tv_search").step("type edit_search 营养米粉 250g").step("search edit_search")
            .step("tap recyclerView/#0").step("tap tv_addCar").step("tap tv_add").step("tap tv_confirm")
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast())
        // The chooser starts at 1 and one plus makes it 2, which is the quantity the new line
        // gets.
        assertEquals("2", line("2003")!!.str("num"))

        // The line is set to its limit of 10 here, so adding again is refused and the line is left
        // unchanged.
        line("2003")!!.addProperty("num", 10)
        host.step("tap tv_addCar").step("tap tv_confirm")
        assertEquals("超过最大购买数量", ShadowToast.getTextOfLatestToast())
        assertEquals("10", line("2003")!!.str("num"))
    }

    @Test
    fun checkoutNeedsASelectedGoods() {
        // Clearing the brand leaves nothing selected, because goods 3 was never selected in the
        // seed. Checkout is therefore refused and the app stays on the main screen.
        val host = cart().step("tap iv_select#1").step("tap tv_confirm")
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        assertTrue(host.activity is com.selsaza.bluebox.ui.main.MainActivity)
    }
}
