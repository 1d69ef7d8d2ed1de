/*
 * Second registration step: takes the LoginParam from the phone step and asks for the password
 * twice. Once the two entries match, it stores the password in the param and opens
 * RegisterActivity with it. A RESULT_OK from that screen is passed back and closes this one, so
 * the whole chain of steps unwinds.
 */
package com.selsaza.bluebox.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.user.LoginParam
import kotlinx.android.synthetic.main.activity_register_pwd.*
import org.jetbrains.anko.startActivityForResult

class RegisterPwdActivity : BaseActivity() {

    private lateinit var param: LoginParam

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_pwd)
        this.param = intent?.getSerializableExtra("data") as LoginParam
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_confirm -> {
                val password = edit_pwd.text.toString()
                val password2 = edit_pwd2.text.toString()
                // Blank passwords are rejected first. The second entry is only compared, not
                // checked on its own, because matching a non-blank password already rules out a
                // blank one.
                if(password.isNullOrBlank()){
                    showToast("请输入密码")
                    return
                }
                if(password != password2){
                    showToast("输入的2次密码不一致")
                    return
                }
                param.password = password
                startActivityForResult<RegisterActivity>(4242,"data" to param)
            }
        }
    }

    /** The next step's RESULT_OK (request 4242) means the registration was sent: this step closes as well. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4242 && resultCode == Activity.RESULT_OK) { setResult(Activity.RESULT_OK); finish() }
    }
}
