/*
 * Resets a password using a phone number, an SMS code and a repeated new password. The code button
 * checks the phone and requests a code. The request's callback disables the button and starts a
 * 30-second countdown that restores it. The confirm button checks each field in turn and sends the
 * reset with the type taken from the intent, then returns RESULT_OK and closes.
 */
package com.selsaza.bluebox.ui.login

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.util.RequestData
import com.selsaza.core.utils._Strings

import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : BaseActivity() {

    private lateinit var type: String

    // The callback uses timer, which is only assigned in initView, so it must not run before
    // onCreate finishes; requests start only from clicks, which come later.
    private val codeData by RequestData<VoidEntity>(Api.SendCode, {
        tv_code.isEnabled = false
        timer.start()
    })

    private val findData by RequestData<VoidEntity>(Api.FindPwd, {
        showToast(it.message)
        setResult(Activity.RESULT_OK)
        finish()
    })
    private lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        type = intent?.getStringExtra("data")!!
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        tv_code.setOnClickListener(this)
        // Ticks every second for 30 seconds, and the label shows whole seconds left. For example,
        // 12500 ms remaining shows "12s" because the division truncates.
        timer = object : CountDownTimer(30 * 1000, 1000) {
            override fun onFinish() {
                tv_code.text = "发送验证码"
                tv_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code.text = "${millisUntilFinished / 1000}s"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.momtime.store.R.id.tv_code -> {
                val phone = edit_phone.text.toString()
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入正确的手机号")
                    return
                }
                codeData._loadData(phone, "findPass")
            }
            com.momtime.store.R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入正确的手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isBlank()) {
                    showToast("请输入验证码")
                    return
                }
                val pwd = edit_pwd.text.toString()
                if (pwd.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                val pwd2 = edit_pwd2.text.toString()
                // A blank repeat fails here because pwd is already known to be non-blank.
                if (pwd != pwd2) {
                    showToast("输入的两次密码不一致")
                    return
                }
                findData._loadData(type, phone, code, pwd, pwd2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls, so the countdown no longer writes to
        // the views of a destroyed activity.
        timer.cancel()
    }
}
