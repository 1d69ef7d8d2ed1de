/*
 * Checks the store's single address both where it is edited and where checkout reads it, asserting
 * on the server's addresses table as well as on the screen.
 */
package com.selsaza.bluebox.ui.order

import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** F1: the store's one delivery address, and the checkout that uses it. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * single fails the test if dealer 10001 has no address row or has more than one.
     */
    private fun address() = AppHost.server.table("addresses").single { it.str("dealers_id") == "10001" }

    private fun form() = AppHost().login().step("tap tab_mine").step("tap layout_shdz")

    @Test
    fun editedAddressIsUsedAtCheckout() {
        val host = form()
        assertTrue(host.screen(), host.screen().contains("北京市 北京市 东城区"))
        // The three dialogs pick province, city and district in that order. The street line is not
        // touched, as the checkout assertion below shows.
        host.step("type edit_name 王收货").step("tap tv_address").step("dialog 北京市").step("dialog 北京市").step("dialog 西城区")
            .step("tap tv_submit")
        // The district is stored as its code, not as its name.
        assertEquals("110102", address().str("district"))
        host.step("tap tab_car").step("tap tv_confirm")
        assertTrue(host.screen(), host.screen().contains("王收货"))
        assertTrue(host.screen(), host.screen().contains("北京市 北京市 西城区 东城区示例路1号"))
    }

    @Test
    fun nameIsCheckedByTheAppAndThePhoneByTheStandIn() {
        // A blank name is refused by the app before anything is sent.
        val host = form().step("type edit_name  ").step("tap tv_submit")
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        host.step("type edit_name 王收货").step("type edit_phone 12345").step("tap tv_submit")
        // The short phone is refused by the server rather than the app. The stored consignee is
        // still the seeded one, so neither refused submit wrote anything.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertEquals("张店长", address().str("consignee"))
    }
}
