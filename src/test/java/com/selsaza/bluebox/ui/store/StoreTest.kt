/*
 * Tests the store tab for a boss and for a staff member, the store center's edits and the store
 * statistics, comparing screen text with figures taken from the server's tables. text reads a
 * value off the screen dump by view id, and count derives the expected figure for store 10001 from
 * the orders table, so the asserts follow the seed rather than fixed numbers. Several tests change
 * tables directly and then leave and reopen a screen, which makes it load again.
 */
package com.selsaza.bluebox.ui.store

import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.server.str
import com.selsaza.bluebox.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoreTest {

    /**
     * This is a getter, so each use reads AppHost.server as it is at that moment.
     */
    private val server get() = AppHost.server

    /**
     * Takes the first dump line whose trimmed text starts with the id and a colon, and returns
     * what follows ": ". first throws if the id is not on screen.
     */
    private fun text(host: AppHost, id: String) = host.screen().lines().first { it.trim().startsWith("$id:") }.substringAfter(": ")

    /**
     * Returns the dealer row for store 10001, read anew on each call so that edits show.
     */
    private fun boss() = server.table("dealers").first { it.str("dealers_id") == "10001" }

    /**
     * A null staff counts the whole store, while a staff id counts only that member's orders. The
     * result is a string so it compares directly with the screen text.
     */
    private fun count(status: String, staff: String? = null) = server.table("orders")
        .count { it.str("dealers_id") == "10001" && it.str("order_status") == status && (staff == null || it.str("staff_id") == staff) }.toString()

    @Test
    fun storeTabCountsTheStoreOrdersAndOpensItsEntries() {
        val host = AppHost().login().step("tap tab_mine")
        assertEquals(count("0"), text(host, "tv_wait_pay_num"))
        assertEquals(count("2"), text(host, "tv_wait_shipping_num"))
        assertEquals(count("4"), text(host, "tv_wait_receive_num"))

        // Each entry must open its own screen, and back returns to the store tab before the next
        // tap.
        for ((entry, screen) in listOf("layout_store" to StoreCenterActivity::class, "layout_dpsj" to StoreDataActivity::class,
                "layout_shbz" to com.selsaza.bluebox.ui.user.WebContentActivity::class, "layout_zxkf" to com.selsaza.bluebox.ui.user.ServiceActivity::class)) {
            host.step("tap $entry")
            // The entry id is the failure message, so a failing entry names itself.
            assertEquals(entry, screen, host.activity!!::class)
            host.step("back")
        }
    }

    @Test
    fun staffSeesTheStaffLayoutWithTheirOwnOrders() {
        val host = AppHost().login("13800000002", "staff123", store = "10001").step("tap tab_mine")
        val view = host.activity!!.findViewById<View>(R.id.layout_staff)
        assertTrue(view.isShown)
        // For staff the boss layout is hidden, and the unpaid count covers only staff 20001's
        // orders.
        assertFalse(host.activity!!.findViewById<View>(R.id.layout_boss).isShown)
        assertEquals(count("0", "20001"), text(host, "tv_wait_pay_num"))
    }

    @Test
    fun bossChangesLogoNameAndPhoneAndTheHeadersFollow() {
        val host = AppHost().login().step("tap tab_mine").step("tap layout_store")
            .step("tap iv_header").step("tap tv_gallery")
        // The uploaded logo's key must be the path now stored as the dealer's logo.
        assertTrue(server.uploads.containsKey(boss().str("dealers_logo")))

        // Each field is edited on its own screen and saved with the title bar's right button.
        host.step("tap tv_storeName").step("type edit_name 蓝盒旗舰店").step("tap tv_titleBar_right")
            .step("tap tv_storePhone").step("type edit_phone 01099990000").step("tap tv_titleBar_right")
        assertEquals("01099990000", text(host, "tv_storePhone"))
        assertEquals("蓝盒旗舰店", boss().str("dealers_name"))
        assertEquals("01099990000", boss().str("dealers_phone"))

        host.step("back")
        assertTrue(host.activity is MainActivity)
        assertEquals("蓝盒旗舰店", text(host, "tv_storeName"))
        // Back on the main screen, both the header and the cached user info carry the new name.
        assertEquals("蓝盒旗舰店", UserInfoManager.dealers_name)
    }

    @Test
    fun blankNameIsRefusedAndAFixedStoreCannotBeEdited() {
        val host = AppHost().login().step("tap tab_mine").step("tap layout_store")
            .step("tap tv_storeName").step("type edit_name  ").step("tap tv_titleBar_right")
        // A blank name is refused, and the stored name stays unchanged.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        assertEquals("蓝盒体验店", boss().str("dealers_name"))

        // With is_zhenlang set to 1 the name cannot be edited: after the store center is reopened,
        // tapping the name stays on that screen.
        boss().addProperty("is_zhenlang", "1")
        host.step("back").step("back").step("tap layout_store").step("tap tv_storeName")
        assertTrue(host.activity is StoreCenterActivity)
    }

    @Test
    fun statisticsFollowTheStoreOrdersAndEarnings() {
        val host = AppHost().login().step("tap tab_mine").step("tap layout_dpsj")
        // The reading taken before the insert is kept, so the later check counts exactly one more
        // order.
        val before = text(host, "tv_value4").toInt()
        val clients = server.table("clients").count { it.str("dealers_id") == "10001" }
        assertEquals(clients.toString(), text(host, "tv_value7"))

        // Taking the time from the server's clock puts the new order and earning into today's
        // figures.
        val today = server.now()
        server.insert("orders", JsonObject().apply {
            addProperty("order_id", "1001"); addProperty("order_sn", "SO-1001"); addProperty("dealers_id", "10001"); addProperty("staff_id", "")
            addProperty("created_at", today); addProperty("order_status", "2"); add("goods_list", JsonArray())
        })
        server.insert("earnings", JsonObject().apply {
            addProperty("log_id", "1001"); addProperty("dealers_id", "10001"); addProperty("order_sn", "SO-1001")
            addProperty("separate_money", "12.50"); addProperty("created_at", today); addProperty("settled_at", "")
        })
        // Leaving and reopening the statistics screen makes it load again with the inserted rows.
        host.step("back").step("tap layout_dpsj")
        assertEquals((before + 1).toString(), text(host, "tv_value4"))
        // Only the ending is checked: tv_value1 must end with the inserted earning's 12.50.
        assertTrue(text(host, "tv_value1").endsWith("12.50"))
    }
}
