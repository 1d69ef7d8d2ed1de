/*
 * Walks the registration chain: invitation code, phone with an SMS code, and password, then either
 * the store form or the short personal form, ending on a review result screen. toForm drives the
 * first three screens for a new phone. The tests then check the form's rules one toast at a time
 * and read back the dealer row that AppHost.server stored for that phone. A row's statu field
 * decides whether log-in gets past the result screen, and a rejected account reopens the form in
 * edit mode with its earlier values.
 */
package com.selsaza.bluebox.ui.login

import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.server.str
import com.selsaza.bluebox.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    /**
     * first throws if no dealer row has that tel, which fails the test.
     */
    private fun dealer(tel: String) = AppHost.server.table("dealers").first { it.str("tel") == tel }

    /** From the log-in screen to the registration form, with [code] and a new phone. */
    private fun toForm(code: String, tel: String = "13900000011") = AppHost().start().step("dialog 同意").step("tap tv_register")
        .step("type edit_code $code").step("tap tv_confirm")
        .step("type edit_phone $tel").step("tap tv_code").step("sms $tel").step("tap tv_confirm")
        .step("type edit_pwd shop123").step("type edit_pwd2 shop123").step("tap tv_confirm")

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun registerAStoreThatStaysUnderReviewUntilApproved() {
        // STORE2026 opens the store form; "dialog ok" accepts the region picker as shown, and the
        // two gallery picks fill the license and then the shop photo.
        val host = toForm("STORE2026").step("type edit_name 赵老板").step("type edit_storeName 蓝盒三店")
            .step("type edit_businessName 蓝盒三店有限公司").step("tap layout_city").step("dialog ok").step("type edit_address 示例路3号")
            .step("tap iv_business").step("tap tv_gallery").step("tap iv_store").step("tap tv_gallery").step("tap checkbox").step("tap tv_submit")
        assertTrue(host.activity is LoginResultActivity)
        assertTrue(host.screen(), host.screen().contains("审核中"))
        val row = dealer("13900000011")
        // A new registration is stored with statu "0"; setting it to "1" later lets the account
        // in.
        assertEquals("0", row.str("statu"))
        assertEquals("110101", row.str("district"))
        // Uploads are stored in pick order: the license as up_1, the shop photo as up_2.
        assertEquals(listOf("img/up_1.jpg", "img/up_2.jpg"), listOf("license_oimg", "shop_head_oimg").map { row.getAsJsonArray(it)[0].asString })

        // The chain of registration screens is closed: confirm goes back to the log-in screen.
        host.step("tap tv_confirm").step("type edit_phone 13900000011").step("type edit_pwd shop123").step("tap tv_login")
        // While the row keeps statu "0", log-in stops on the result screen instead of
        // MainActivity.
        assertTrue(host.screen(), host.activity is LoginResultActivity)
        // Changes the row that dealer() returned, so the next log-in sees the approval.
        row.addProperty("statu", "1")
        // Back on the log-in screen, the filled-in fields are reused for a second try.
        host.step("back").step("tap tv_login")
        assertTrue(host.activity is MainActivity)
    }

    @Test
    fun personalAccountGetsTheShortFormAndKeepsItsPhone() {
        // PERSON2026 leads to the personal form, with its own phone.
        val host = toForm("PERSON2026", "13900000012")
        // The personal form has a name field and no store name field.
        assertTrue(host.screen(), host.screen().contains("tv_name: 姓名") && !host.screen().contains("edit_storeName"))
        host.step("tap tv_submit")
        assertEquals("请输入联系人姓名", toast())
        host.step("type edit_name 钱女士").step("tap tv_submit")
        // The name is checked before the agreement checkbox.
        assertEquals("请先阅读并同意协议", toast())
        host.step("tap checkbox").step("tap tv_submit")
        // A personal account is stored with dealers_type "2" and the typed contact name.
        assertEquals("2", dealer("13900000012").str("dealers_type"))
        assertEquals("钱女士", dealer("13900000012").str("link_man"))
    }

    @Test
    fun invitationCodesThatCannotBeUsed() {
        val host = AppHost().start().step("dialog 同意").step("tap tv_register").step("tap tv_confirm")
        assertEquals("请输入邀请码", toast())
        // Each unusable code with the toast it must raise; the code is the assertion message, so a
        // failure names it.
        for ((code, message) in listOf("BLUE2026" to "已使用", "LATE2099" to "未在使用时间范围内", "OLD2020" to "已失效", "NOPE" to "邀请码不存在")) {
            host.step("type edit_code $code").step("tap tv_confirm")
            assertEquals(code, message, toast())
            // A refused code never leaves the invitation screen.
            assertTrue(host.activity is InvitationCodeActivity)
        }
    }

    @Test
    fun phoneAndPasswordSteps() {
        val host = AppHost().start().step("dialog 同意").step("tap tv_register").step("type edit_code STORE2026").step("tap tv_confirm")
            .step("type edit_phone 13800000001").step("tap tv_code")
        // A phone that already has an account is refused when the code is requested.
        assertEquals("该手机号已注册", toast())
        host.step("type edit_phone 13900000013").step("tap tv_code").step("type edit_code 1234567").step("tap tv_confirm")
        // A typed code other than the one sent is refused.
        assertEquals("验证码错误", toast())
        host.step("sms 13900000013").step("tap tv_confirm").step("type edit_pwd a1").step("type edit_pwd2 a2").step("tap tv_confirm")
        // The register screen words this mismatch as "2次", unlike the reset screen.
        assertEquals("输入的2次密码不一致", toast())
        // The mismatch keeps the user on the password screen.
        assertTrue(host.activity is RegisterPwdActivity)
    }

    @Test
    fun storeFormChecksInOrder() {
        // Name, store name and business name are filled, so the checks that follow are the region
        // and the photos.
        val host = toForm("STORE2026").step("type edit_name 赵老板").step("type edit_storeName 蓝盒三店").step("type edit_businessName 某公司")
        host.step("tap tv_submit")
        assertEquals("请选择省市区", toast())
        host.step("tap layout_city").step("dialog ok").step("type edit_address 示例路3号").step("tap tv_submit")
        // The region comes first, then the license, and the shop photo last.
        assertEquals("请上传营业执照", toast())
        host.step("tap iv_business").step("tap tv_gallery").step("tap tv_submit")
        assertEquals("请上传门头照片", toast())
    }

    @Test
    fun regionPickerOpenedAgainListsEachProvinceOnce() {
        // Cancelling and reopening the region picker must not add the provinces a second time.
        val host = toForm("STORE2026").step("tap layout_city").step("dialog cancel").step("tap layout_city")
        // Reads the displayed values of the first picker on screen.
        assertEquals(listOf("北京市", "上海市"), host.pickers()[0].displayedValues.toList())
    }

    @Test
    fun rejectedRegistrationIsResubmittedInEditMode() {
        // This account was rejected, and its result screen shows the reason.
        val host = AppHost().start().step("dialog 同意").step("type edit_phone 13800000003").step("type edit_pwd reject123").step("tap tv_login")
        assertTrue(host.screen(), host.screen().contains("审核被拒绝") && host.screen().contains("营业执照照片不清晰"))

        host.step("tap 重新提交")
        // Edit mode prefills the stored name and store name.
        assertTrue(host.screen(), host.screen().contains("edit_storeName: 蓝盒二店") && host.screen().contains("edit_name: 王店主"))
        // The region is not prefilled: it is picked again.
        host.step("tap checkbox").step("tap tv_submit")
        assertEquals("请选择省市区", toast())
        // Only a new license is picked; the shop photo is left as it was.
        host.step("tap layout_city").step("dialog ok").step("tap iv_business").step("tap tv_gallery").step("tap tv_submit")
        assertTrue(host.screen(), host.screen().contains("审核中"))
        val row = dealer("13800000003")
        assertEquals("0", row.str("statu"))
        // The new license replaces the old one in the row.
        assertEquals("img/up_1.jpg", row.getAsJsonArray("license_oimg")[0].asString)
        // The shop photo was kept: its stored path went back unchanged.
        assertEquals("img/shop_head_10002.png", row.getAsJsonArray("shop_head_oimg")[0].asString)

        host.step("tap tv_confirm")
        // Confirming from this result screen returns to LoginActivity.
        assertTrue(host.activity is LoginActivity)
    }
}
