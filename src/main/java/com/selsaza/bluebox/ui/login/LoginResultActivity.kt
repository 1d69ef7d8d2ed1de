/*
 * Shows the review status handed over in the launching intent and offers the matching next step. A
 * rejected review shows the remark and reopens RegisterActivity with a new LoginParam, while a
 * pending one just closes on confirm. Its own result is set to RESULT_OK while the view is built,
 * and a RESULT_OK coming back from RegisterActivity closes this screen too.
 */
package com.selsaza.bluebox.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.user.LoginParam
import kotlinx.android.synthetic.main.activity_login_result.*
import org.jetbrains.anko.startActivityForResult

class LoginResultActivity : BaseActivity() {

    private lateinit var status: String
    private var remark: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_result)
        // The status extra must be present, but remark may be null, and then the rejected case
        // shows an empty message line.
        status = intent?.getStringExtra("JASJFSALFJSA")!!
        remark = intent?.getStringExtra("data")
        initView()
    }
    private fun initView() {
        // "2": review rejected, "0": still under review
        when (status) {
            "2" -> {
                tv_status.text = "审核被拒绝"
                tv_status.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_error,0,0)
                tv_statusMessage.text = remark
                tv_confirm.text = "重新提交"
                // Only isCreate is set on this param before it goes to RegisterActivity, so none
                // of the earlier registration fields are filled in.
                val param = LoginParam()
                param.isCreate = false
                tv_confirm.setOnClickListener {
                    startActivityForResult<RegisterActivity>(4242,"data" to param)
                }
            }
            "0" -> {
                tv_status.text = "审核中"
                tv_status.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_checking,0,0)
                tv_statusMessage.text = "正在审核中,请耐心等待"
                tv_confirm.setOnClickListener {
                    finish()
                }
            }
        }
        // This is set for every status, including ones other than "2" and "0", which keep the
        // layout's own texts. The caller therefore gets RESULT_OK however this screen is closed.
        setResult(Activity.RESULT_OK)
    }

    /** The next step's RESULT_OK (request 4242) means the registration was sent: this step closes as well. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4242 && resultCode == Activity.RESULT_OK) { setResult(Activity.RESULT_OK); finish() }
    }
}
