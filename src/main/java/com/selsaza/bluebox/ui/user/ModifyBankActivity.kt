/*
 * Lets the user edit bank-card details for the account passed in as the serializable "data" extra,
 * confirmed by a verification code requested for that account's tel. initView fills the fields
 * from that Info object and creates the countdown timer, and initRequest builds the two requests;
 * the timer must exist before codeData's callback starts it, and onDestroy cancels it. Submitting
 * validates four fields in order and sends them with the account name; success returns RESULT_OK
 * and closes the screen.
 */
package com.selsaza.bluebox.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.momtime.store.R.id
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.user.AccountInfoEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

/**
 * 修改银行卡信息
 */
class ModifyBankActivity : BaseActivity() {

    lateinit var data:AccountInfoEntity.Info
    lateinit var submitData:LoadData<VoidEntity>
    lateinit var codeData:LoadData<VoidEntity>
    lateinit var timer:CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_bank)
        // The cast throws if the extra is missing or has another type, since a null result cannot
        // be cast to the non-null Info.
        data = intent?.getSerializableExtra("data") as AccountInfoEntity.Info
        initView()
        initRequest()
    }

    private fun initRequest(){
        submitData = LoadData(Api.BindBankCard,this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })

        codeData = LoadData(Api.SendCode,this)
        codeData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                    showToast(result.message)
                    // The countdown starts only after the code request completes, not when the
                    // button is tapped; tv_code stays disabled until it ends.
                    findViewById<TextView>(R.id.tv_code).isEnabled = false
                    timer.start()
                }
            })

    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_nick).text = data.name
        findViewById<TextView>(R.id.tv_phone).text = data.tel
        findViewById<TextView>(R.id.tv_id).text = data.identity_card
        findViewById<EditText>(R.id.edit_card).setText(data.bank_no)
        findViewById<EditText>(R.id.edit_bankName).setText(data.bank_name)
        findViewById<EditText>(R.id.edit_bankOpen).setText(data.bank_open)
        findViewById<TextView>(R.id.tv_type).text = data.account_type_str

        // Both buttons route to onClick below, with this activity acting as their click listener.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        // 30 000 ms in total with 1 000 ms ticks; onTick shows the whole seconds left by integer
        // division, so 29 400 ms left displays "29s".
        timer = object : CountDownTimer(30*1000,1000){
            override fun onFinish() {
                // Restores the button's starting label and re-enables it so another code can be
                // requested.
                findViewById<TextView>(R.id.tv_code).text = "发送验证码"
                findViewById<TextView>(R.id.tv_code).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished/1000}s"
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            id.tv_submit -> {
                val card = findViewById<EditText>(R.id.edit_card).text.toString()
                // Checks run in this order and stop at the first blank field, so one tap shows at
                // most one toast; whitespace-only input counts as blank.
                if(card.isBlank()){
                    showToast("请输入银行卡号")
                    return
                }
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                if(bankName.isBlank()){
                    showToast("请输入开户行")
                    return
                }
                val bankOpen = findViewById<EditText>(R.id.edit_bankOpen).text.toString()
                if(bankOpen.isBlank()){
                    showToast("请输入开户行名称")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if(code.isBlank()){
                    showToast("请输入验证码")
                    return
                }
                // name comes from the passed-in data and is not editable here; the phone and id
                // fields are only displayed and are not sent.
                submitData.refreshDataForMap(
                    "name" to data.name,
                    "bank_name" to bankName,
                    "bank_open" to bankOpen,
                    "bank_no" to card,
                    "code" to code)
            }
            id.tv_code ->{
                // Requests a code for data.tel with the fixed "verify" argument; the button stays
                // enabled until the response arrives, because it is disabled only in codeData's
                // callback.
                codeData._loadData(data.tel,"verify")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks and onFinish from touching the views after the activity
        // is destroyed.
        timer.cancel()
    }

}
