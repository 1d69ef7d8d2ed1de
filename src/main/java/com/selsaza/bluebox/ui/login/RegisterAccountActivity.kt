/*
 * First registration step: checks the phone number, requests an SMS code for it and verifies phone
 * plus code before handing the LoginParam on to the password step. Two RequestData delegates carry
 * the server calls, and their blocks drive the resend countdown and the move to
 * RegisterPwdActivity. The countdown timer is built in initView and cancelled in onDestroy. A
 * RESULT_OK coming back from the next step closes this one with the same result.
 */
package com.selsaza.bluebox.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.user.LoginParam
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.util.RequestData
import com.selsaza.core.utils._Strings
import kotlinx.android.synthetic.main.activity_register_account.*
import org.jetbrains.anko.startActivityForResult

class RegisterAccountActivity : BaseActivity() {

    private lateinit var param: LoginParam
    private lateinit var timer : CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_account)
        // Fields the caller already set on this param travel on, with phone and smsCode added
        // later by checkData's block.
        this.param = intent?.getSerializableExtra("data") as LoginParam
        initView()
    }

    private fun initView() {
        tv_code.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // 30 000 ms with 1 000 ms ticks: at 29 400 ms left, integer division shows "29s". onFinish
        // restores the label and re-enables the button that codeData's block disabled.
        timer = object : CountDownTimer(30*1000, 1000) {
            override fun onFinish() {
                tv_code.text = "发送验证码"
                tv_code.isEnabled = true
            }
            override fun onTick(millisUntilFinished: Long) {
                tv_code.text = "${millisUntilFinished/1000}s"
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_code -> {
                val phone = edit_phone.text.toString()
                if(!_Strings.isMobilePhone(phone)){
                    showToast("请输入正确的手机号")
                }else{
                    codeData._loadData(phone,"join")
                }
            }
            R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if(!_Strings.isMobilePhone(phone)){
                    showToast("请输入正确的手机号")
                    return
                }
                val code = edit_code.text.toString()
                if(code.isNullOrBlank()){
                    showToast("请输入验证码")
                    return
                }
                checkData._loadData(phone,code)
            }
        }
    }

    private val codeData by RequestData<VoidEntity>(Api.SendCode){
        tv_code.isEnabled = false
        timer.start()
    }
    /**
     * Phone and code are copied into param only here and then forwarded under request code 4242,
     * which is the code onActivityResult checks for.
     */
    private val checkData by RequestData<VoidEntity>(Api.CheckTel){
        this.param.phone = edit_phone.text.toString()
        this.param.smsCode = edit_code.text.toString()
        startActivityForResult<RegisterPwdActivity>(4242,"data" to this.param)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /** The next step's RESULT_OK (request 4242) means the registration was sent: this step closes as well. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4242 && resultCode == Activity.RESULT_OK) { setResult(Activity.RESULT_OK); finish() }
    }
}
