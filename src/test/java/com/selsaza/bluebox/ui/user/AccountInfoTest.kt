/*
 * Drives the wallet's account screens end to end under Robolectric, checking toasts, the rendered
 * screen text and the server stub's tables after each chain of steps. Each test opens the wallet
 * with `openWallet`, optionally as a given store account and password, and then feeds `step`
 * commands in order. The tests cover identity verification, a refused signing resubmitted, a bank
 * card change guarded by an SMS code, and signing a receiving account.
 */
package com.selsaza.bluebox.ui.user

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.R
import com.selsaza.bluebox.server.str
import com.selsaza.bluebox.ui.money.MoneyManagerActivity
import com.selsaza.bluebox.ui.money.openWallet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountInfoTest {

    @Test
    fun identityIsSetWithBothIdPhotosAndThenABankCardIsStillMissing() {
        val host = openWallet("13800003001", "shop123").step("tap tv_account")
            .step("type edit_name 王店长").step("type edit_id 110101199202021236").step("tap tv_submit")
        // Submitting a name and ID number without either photo is refused before anything reaches
        // the dialog.
        assertEquals("请上传身份证正反面", ShadowToast.getTextOfLatestToast())

        // `rb_out` is chosen here; the later test picks `rb_in` and must also supply bank details.
        host.uploadIdPhotos().step("tap rb_out").step("tap tv_submit").step("dialog ok")
        assertTrue(host.screen(), host.screen().contains("已完成实名认证"))

        // Back on the wallet, a withdrawal attempt is refused because no bank card is bound yet,
        // even though identity is now verified.
        host.step("back").step("tap tv_submit").step("dialog ok")
        assertTrue(host.screen(), host.screen().contains("message: 请先绑定银行卡"))
    }

    @Test
    fun refusedSigningIsResubmittedWithTheStoredIdPhotosAndWithdrawalWaitsForTheReview() {
        val host = openWallet("13800003002", "shop123").step("tap tv_account")
        assertTrue(host.screen(), host.screen().contains("tv_statusMessage: 身份证照片不清晰，请重新提交"))

        host.step("tap tv_confirm").step("tap tv_submit").step("dialog ok")
        assertTrue(host.screen(), host.screen().contains("tv_status: 审核中"))
        // The row is looked up by dealers_id 3002, the store that logged in as 13800003002.
        val account = AppHost.server.table("bank_accounts").first { it.str("dealers_id") == "3002" }
        // The back photo path still points at the stored image, so resubmitting without uploading
        // kept the photos from the refused attempt.
        assertEquals("img/card_back_3002.png", account.str("card_back_oimg"))

        host.step("back").step("tap tv_submit").step("dialog ok")
        // While the signing is in review, withdrawal is still blocked.
        assertTrue(host.screen(), host.screen().contains("message: 收款账户签约审核中，暂不能提现"))
    }

    @Test
    fun bankCardIsChangedWithTheCodeSentToTheStorePhone() {
        val host = openWallet().step("tap tv_account").step("tap tv_submit")
            .step("type edit_card 6222020200998877665").step("tap tv_submit")
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())

        host.step("tap tv_code")
        // After requesting a code the button stays disabled, so a second request cannot be fired
        // at once.
        assertFalse(host.activity!!.findViewById<TextView>(R.id.tv_code).isEnabled)
        host.step("type edit_code 000000").step("tap tv_submit")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())

        // The `sms` step is given the store phone, and only after it does the same submit succeed
        // where `000000` failed.
        host.step("sms 13800000001").step("tap tv_submit")
        assertEquals("银行卡修改成功", ShadowToast.getTextOfLatestToast())
        assertTrue(host.activity is MoneyManagerActivity)
        assertTrue(host.step("tap tv_account").screen().contains("tv_bankNo: 6222020200998877665"))
    }

    @Test
    fun receivingAccountIsSignedThroughTheProtocolAndThenReviewed() {
        val host = openWallet("13800003001", "shop123").step("tap tv_account").step("tap rb_in")
            .step("type edit_name 王店长").step("type edit_id 110101199202021236").uploadIdPhotos()
            .step("type edit_bankName 招商银行").step("type edit_bankOpen 北京海淀支行").step("tap tv_submit")
        // The bank card number is checked before the phone number is, so only the first missing
        // field is reported.
        assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast())

        host.step("type edit_bankNo 6225880100200300").step("type edit_bankTel 13800003001").step("tap tv_submit")
        assertTrue(host.screen(), host.screen().contains("tv_confirm: 同意"))
        // The protocol is shown in a dialog whose WebView refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.webView).settings.mixedContentMode)
        host.step("tap tv_confirm").step("dialog ok")
        assertTrue(host.screen(), host.screen().contains("tv_status: 审核中"))
    }

    /**
     * Uploads both ID sides by tapping each image and picking the album choice; it returns the
     * same host so it can sit in a step chain.
     */
    private fun AppHost.uploadIdPhotos() = step("tap iv_idFront").step("tap 从相册选择").step("tap iv_idBack").step("tap 从相册选择")
}
