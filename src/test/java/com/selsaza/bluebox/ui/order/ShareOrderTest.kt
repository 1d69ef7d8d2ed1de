/*
 * Follows share-to-buy from a goods search to the share screen, then checks the order the share
 * created and the link it put on the clipboard.
 */
package com.selsaza.bluebox.ui.order

import android.content.ClipboardManager
import android.content.Context
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** D13: share-to-buy from the goods screen, for 康源深海鱼油 (trade_mode 1: dealer ¥149.00, guide ¥219.00, 9.1% tax). */
@RunWith(RobolectricTestRunner::class)
class ShareOrderTest {

    @Test
    fun shareToBuyPlacesTheCustomersOrderAndCopiesItsPayLink() {
        val host = AppHost().login().step("tap tv_search").step("type edit_search 深海鱼油").step("search edit_search")
            .step("tap recyclerView/#0").step("tap tv_myselfBuy").step("tap tv_confirm")
        assertTrue(host.activity is ShareOrderActivity)
        // The customer pays the guide price plus tax: 219.00 × 1.091 = 238.929, shown as 238.93.
        // tv_separateMoney is 219.00 − 149.00 = 70.00.
        assertTrue(host.screen(), host.screen().contains("tv_payPrice: ¥238.93") && host.screen().contains("tv_separateMoney: ¥70.00"))

        host.step("tap tv_share").step("tap 复制链接")
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast())
        val order = AppHost.server.table("orders").maxByOrNull { it.str("order_id").toInt() }!!
        // The share creates a customer order rather than a self-bought one, priced at the taxed
        // amount.
        assertEquals("0", order.str("is_self_buying"))
        assertEquals("238.93", order.str("order_amount"))
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The link ends with the percent-encoded "?id=" followed by the new order's number.
        assertTrue(clip.getItemAt(0).text.toString().endsWith("create-bill-special%3Fid%3D" + order.str("order_sn")))
    }
}
