/*
 * Covers the wallet opened from the store tab: the amounts it shows, a withdrawal of everything
 * with its tax, the identity check before a withdrawal, the record lists by state, the earnings
 * log and the rules page. openWallet logs in and opens the wallet. assertList opens one entry from
 * it and checks the screen dump for the given rows and for one text that must be absent. The
 * amounts come from the accounts in AppHost.server and must agree with each other.
 */
package com.selsaza.bluebox.ui.money

import android.webkit.WebView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.ui.user.AccountInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Logs in (the boss by default) and opens the wallet from the store tab. */
fun openWallet(tel: String = "13800000001", password: String = "boss123"): AppHost =
    AppHost().login(tel, password).step("tap tab_mine").step("tap layout_zjgl")

@RunWith(RobolectricTestRunner::class)
class MoneyManagerTest {

    @Test
    fun walletShowsWhatTheEarningsAndWithdrawalsAddUpTo() {
        val screen = openWallet().screen()
        // Settled earnings 2102.00 = withdrawable 1402.00 + withdrawn 200.00 + under review 150.00 + being remitted 350.00.
        for (line in listOf("tv_cash_money: ¥1402.00元", "tv_total_money: ¥2102.00", "tv_earnings_money: ¥200.00",
                "tv_audit_money: ¥150.00", "tv_remitting_money: ¥350.00", "tv_cannot_money: ¥60.00")) {
            assertTrue(screen, screen.contains(line))
        }
    }

    @Test
    fun withdrawingEverythingMovesItIntoARecordUnderReviewAndThenNothingIsLeft() {
        // Submitting and confirming withdraws the whole 1402.00.
        val host = openWallet().step("tap tv_submit").step("dialog ok")
        assertTrue(host.screen(), host.screen().contains("tv_cash_money: ¥0.00元"))
        // Under review becomes 150.00 + 1402.00 = 1552.00.
        assertTrue(host.screen(), host.screen().contains("tv_audit_money: ¥1552.00"))

        host.step("tap tv_submit")
        assertEquals("您的可提现金额不足", ShadowToast.getTextOfLatestToast())
        // With nothing left, no confirm dialog is opened.
        assertFalse(host.screen(), host.screen().contains("dialog:"))

        // 1402.00 withholds (1402.00 - 800) × 20% income tax.
        host.step("tap layout_audit_money")
        // 1402.00 - 800 = 602.00; 602.00 × 20% = 120.40 tax, and 1402.00 - 120.40 = 1281.60 is
        // paid out.
        assertTrue(host.screen(), host.screen().contains("到账金额:1281.60"))
        assertTrue(host.screen(), host.screen().contains("个人所得税:120.40"))
    }

    @Test
    fun withdrawalWithoutAnIdentityIsRefusedAndLeadsToTheAccountScreen() {
        // This account has no withdrawal identity, so the confirm is answered with a dialog.
        val host = openWallet("13800003001", "shop123").step("tap tv_submit").step("dialog ok")
        assertTrue(host.screen(), host.screen().contains("message: 请先完善提现身份信息"))

        host.step("dialog ok")
        // Accepting the dialog opens the account info screen, where the receiving account can be
        // filled in.
        assertTrue(host.activity is AccountInfoActivity)
        assertTrue(host.screen(), host.screen().contains("rb_in: 收款账户"))
    }

    @Test
    fun recordsAreListedByState() {
        val host = openWallet().step("tap layout_remitting_money")
        assertTrue(host.activity is DepositHistoryActivity)
        // The remitting list shows TX202612020003 with its retry cause; TX202612090005 is not
        // listed in this state.
        assertTrue(host.screen(), host.screen().contains("提现单号:TX202612020003"))
        assertTrue(host.screen(), host.screen().contains("tv_cause: 打款失败，我们正在发起下一次打款，请耐心等待"))
        assertFalse(host.screen(), host.screen().contains("TX202612090005"))
        // Turned, each restored page still asks for and shows its own state.
        val turned = host.step("rotate").screen()
        // After rotation, the restored pages must still show only their own state.
        assertTrue(turned, turned.contains("tv_cause: 打款失败，我们正在发起下一次打款，请耐心等待") && !turned.contains("TX202611150001"))

        val failed = host.step("back").step("tap layout_remit_fail_money").screen()
        // The failed list shows the failure reason of its record.
        assertTrue(failed, failed.contains("tv_cause: 失败原因:银行卡户名与身份信息不符"))
    }

    // Earnings show as positive amounts and withdrawals as negative; BX202611010001 must not be
    // listed.
    @Test
    fun logListsEarningsInAndWithdrawalsOut() = assertList("tv_detail", "订单收益 BX202611010001", "tv_title: 订单收益 BX202612030005\n  tv_price: ¥95.50",
        "tv_title: 提现 TX202612090005\n  tv_price: ¥-150.00", "tv_tax: 个人所得税:0.00")

    // The pending list shows the open order with its status and expected earnings, but not
    // BX202612030005.
    @Test
    fun earningsNotYetWithdrawableAreTheOpenOrders() = assertList("layout_cannot_money", "BX202612030005",
        "订单编号:BX202612150007\n  tv_status: 订单状态:待发货", "预计收益:¥24.00")

    // Settled orders are listed with their amount, and BX202612150007 is not among them.
    @Test
    fun earningsRecordListsTheSettledOrders() = assertList("layout_total_money", "BX202612150007", "订单编号:BX202612010004\n  tv_price: ¥1500.00元")

    @Test
    fun earningsRulesAreShown() {
        val host = openWallet().step("tap tv_question")
        // The rules are loaded as data, so they are read from the shadow's last
        // loadDataWithBaseURL call.
        val page = shadowOf(host.activity!!.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("个人所得税按劳务报酬代扣"))
    }

    /** Opens [entry] from the wallet: the list shows [rows] and not [absent]. */
    private fun assertList(entry: String, absent: String, vararg rows: String) {
        // Every row must appear in the dump, and the absent text must not.
        val screen = openWallet().step("tap $entry").screen()
        rows.forEach { assertTrue(screen, screen.contains(it)) }
        assertFalse(screen, screen.contains(absent))
    }
}
