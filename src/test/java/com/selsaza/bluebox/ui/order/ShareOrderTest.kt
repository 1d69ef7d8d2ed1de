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

/** D13: share-to-buy, opened as the goods screen's AttrDialog opens it for goods 3 (trade_mode 1), 2 pieces. */
@RunWith(RobolectricTestRunner::class)
class ShareOrderTest {

    @Test
    fun shareToBuyPlacesTheCustomersOrderAndCopiesItsPayLink() {
        val host = AppHost().login().step("launch ShareOrderActivity EXTRA-ID=3 data=2 ASDA=1 JASJFSALFJSA=0")
        assertTrue(host.screen(), host.screen().contains("清风纸尿裤 L 52片"))
        assertTrue(host.screen(), host.screen().contains("¥119.00"))

        host.step("tap tv_share").step("tap 复制链接")
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast())
        val order = AppHost.server.table("orders").maxByOrNull { it.str("order_id").toInt() }!!
        assertEquals("0", order.str("is_self_buying"))
        assertEquals("238.00", order.str("goods_amount"))
        assertEquals("60.00", order.str("separate_money"))
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.toString().endsWith("create-bill-special%3Fid%3D" + order.str("order_sn")))
    }
}
