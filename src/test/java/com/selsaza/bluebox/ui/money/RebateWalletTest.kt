/*
 * Drives the app from login to the store's rebate wallet and its log through AppHost steps, then
 * checks the screen dump. In the dump each line pairs a view id with its text, and a brand's name
 * and amount sit on consecutive lines.
 */
package com.selsaza.bluebox.ui.money

import com.selsaza.bluebox.AppHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RebateWalletTest {

    @Test
    fun rebateWalletShowsEachBrandsBalance() {
        val screen = AppHost().login().step("tap tab_mine").step("tap layout_qbgl").screen()
        // 蓝盒乳业 500 imported, 200 used; 清风 200 imported, 20 used, 30 frozen.
        assertTrue(screen, screen.contains("tv_balance: 450.00"))
        assertTrue(screen, screen.contains("tv_name: 蓝盒乳业\n  tv_fanli: 300.00"))
        assertTrue(screen, screen.contains("tv_name: 清风\n  tv_fanli: 150.00"))
    }

    @Test
    fun rebateLogIsFilteredByTypeAndBrand() {
        val host = AppHost().login().step("tap tab_mine").step("tap layout_qbgl").step("tap tv_detail")
            .step("tap tv_type").step("dialog 返利使用")
        // After the type filter only rebate-use entries remain, so the first brand's order shows
        // and no frozen entry does.
        assertTrue(host.screen(), host.screen().contains("订单号：BX202611010001"))
        assertFalse(host.screen(), host.screen().contains("类型：冻结"))

        // The brand filter then narrows the same log to the second brand: its order appears and
        // the first brand's order drops out.
        val screen = host.step("tap tv_logo").step("dialog 清风").screen()
        assertTrue(screen, screen.contains("tv_logo: 清风"))
        assertTrue(screen, screen.contains("订单号：BX202612120006"))
        assertFalse(screen, screen.contains("BX202611010001"))
    }
}
