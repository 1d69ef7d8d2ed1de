/*
 * Checks an invitation code with the server before registration. The confirm button records the
 * code in sentCode and sends it, and the response callback acts on the returned status. "0" opens
 * RegisterAccountActivity with a LoginParam holding the code and the company flag, then closes
 * this screen. "1" to "3" show a toast, and any other status or a null info does nothing.
 */
package com.selsaza.bluebox.ui.login

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.user.LoginParam
import com.selsaza.bluebox.entity.user.SellShareCodeEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.util.RequestData
import com.selsaza.core.utils._EditTexts

import kotlinx.android.synthetic.main.activity_invitation_code.*

import org.jetbrains.anko.startActivity

class InvitationCodeActivity : BaseActivity() {

    private val verifyData by RequestData<SellShareCodeEntity>(Api.CheckInvitationCode, {
        it.data.info?.let {
            when (it.statu) {
                "0" -> {
                    val user_param = LoginParam()
                    // The code that was sent, not the field as it is when the response arrives.
                    user_param.invitationCode = sentCode
                    // Only a type of exactly "1" marks the account as a company; any other value
                    // gives false.
                    user_param.isCompany = it.type == "1"
                    startActivity<RegisterAccountActivity>("data" to user_param)
                    finish()
                }
                "1" -> showToast("已使用")
                "2" -> showToast("未在使用时间范围内")
                "3" -> showToast("已失效")
            }
        }
    })

    private var sentCode = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_code)
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.momtime.store.R.id.tv_confirm -> {
                val code = edit_code.text.toString()
                if (code.isBlank()) {
                    showToast("请输入邀请码")
                    return
                }
                sentCode = code
                verifyData._loadData(code)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs on every touch before normal dispatch, and the result of super decides whether the
        // event was handled.
        _EditTexts.__dispatchTouchEventHideSoftInput(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}
