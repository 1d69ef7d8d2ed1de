/*
 * Drives phone-number sign-in with two modes (password or SMS code) and two account kinds chosen
 * by tab: owner on tab 0, staff on other tabs. onClick validates input, builds the request
 * parameters and fires loginData or staffLoginData. Each success handler saves the token and role
 * flags in UserInfoManager, then chains into storeData, which saves business info and opens
 * MainActivity. Sending a code starts a 30-second countdown that blocks resending, and a one-time
 * agreement dialog gates first use.
 */
package com.selsaza.bluebox.ui.login

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.design.widget.TabLayout
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.user.BusinessEntity
import com.selsaza.bluebox.entity.user.LoginEntity
import com.selsaza.bluebox.entity.user.StaffLoginEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.ui.main.MainActivity
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.bluebox.util.RequestData
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings

import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initView()
    }

    /**
     * Set in initView, which onCreate always calls, so onDestroy can cancel it without a lateinit
     * error; only codeData's success handler starts it.
     */
    private lateinit var timer: CountDownTimer

    private fun initView() {

        tv_register.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_code.setOnClickListener(this)
        tv_findPwd.setOnClickListener(this)

        // Checked means password mode: the code row hides and the password field shows; tv_login
        // reads the same isChecked to choose login_type.
        tb_toggle.setOnCheckedChangeListener { _, isChecked ->

            if (isChecked) {
                layout_code.visibility = View.GONE
                edit_pwd.visibility = View.VISIBLE
            } else {
                layout_code.visibility = View.VISIBLE
                edit_pwd.visibility = View.GONE

            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tab 0 shows the find-password link and hides the store field; any other tab hides
            // the link (INVISIBLE keeps its space) and shows edit_store, whose text is sent as
            // dealers_id.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    tv_findPwd.visibility = View.VISIBLE
                    edit_store.visibility = View.GONE
                } else {
                    tv_findPwd.visibility = View.INVISIBLE
                    edit_store.visibility = View.VISIBLE
                }
            }

        })


        // 30-second cooldown ticking once a second; integer division truncates, so 12500 ms left
        // shows "12s"; onFinish restores the label and re-enables tv_code.
        timer = object : CountDownTimer(30000, 1000) {
            override fun onFinish() {
                tv_code.text = "发送验证码"
                tv_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code.text = "${millisUntilFinished / 1000}s"
            }

        }

        // Flips the toggle so the listener above runs once and the code row and password field get
        // visibility matching the toggle state.
        tb_toggle.performClick()

        // Not cancelable, so the user must choose: agreeing sets isApply so later creations skip
        // the dialog, declining finishes the activity.
        if (!UserInfoManager.isApply) {
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("服务协议和隐私政策")
                    .setView(TextView(this).apply {
                        // 15dp on every side, converted to pixels with anko dip.
                        setPadding(this@LoginActivity.dip(15), this@LoginActivity.dip(15), this@LoginActivity.dip(15), this@LoginActivity.dip(15))
                        text = _Span
                                .newSpan("请你务必审慎阅读、充分理解\"服务协议\"和\"隐私协议\"各条款，包括但不限于：为了向你提供通讯，内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在\"设置\"中查看、变更等个人信息并管理你的授权。\n你可阅读")
                                .append("《服务协议》")
                                .setTextColor(Color.BLUE)
                                .setOnClickListener(this, View.OnClickListener {
                                    startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "服务协议", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "user_service_protocol")
                                })
                                .append("和").append("《隐私政策》").setTextColor(Color.BLUE)
                                .setOnClickListener(this, View.OnClickListener {
                                    startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "隐私政策", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "user_privacy_protocol")
                                })
                                .append("了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。")
                                .build()
                    })
                    .setPositiveButton("同意")
                    { dialog, which ->
                        UserInfoManager.isApply = true
                    }
                    .setNegativeButton("暂不使用")
                    { dialog, which ->
                        finish()
                    }.show()
        }

    }

    /**
     * The token is stored before branching, so it is kept whatever statu is; only "1" goes on to
     * storeData, "0" and "2" open LoginResultActivity, and any other value or null does nothing
     * more.
     */
    private val loginData by RequestData<LoginEntity>(Api.Login, {
        UserInfoManager.token = it.data.token
        when (it.data.info?.statu) {
            "0" -> {
                startActivity<LoginResultActivity>("JASJFSALFJSA" to "0")
            }
            "1" -> {
                UserInfoManager.staff_id = null
                UserInfoManager.isBoss = true
                storeData._loadData()
            }
            "2" -> {
                startActivity<LoginResultActivity>("JASJFSALFJSA" to "2", "data" to it.data.info?.remark)
            }
            else -> {
            }
        }

    })

    /**
     * Staff login always continues to storeData, storing staff and dealer ids and clearing isBoss
     * first so later screens see the staff role.
     */
    private val staffLoginData by RequestData<StaffLoginEntity>(Api.StaffLogin, {
        UserInfoManager.token = it.data.token
        UserInfoManager.staff_id = it.data.info?.staff_id
        UserInfoManager.dealers_id = it.data.info?.dealers_id
        UserInfoManager.isBoss = false
        storeData._loadData()
    })

    /**
     * Only the success path disables tv_code and starts the countdown, so a failed send leaves the
     * button usable.
     */
    private val codeData by RequestData<VoidEntity>(Api.SendCode, { entity ->
        showToast(entity.message)
        tv_code.isEnabled = false
        timer.start()
    })


    /**
     * Shared last step of both login paths; logo and name are copied only when info is non-null,
     * but MainActivity opens either way.
     */
    private val storeData by RequestData<BusinessEntity>(Api.GetInfo, {
        UserInfoManager.userInfo = it.data.info
        it.data.info?.also { info ->
            UserInfoManager.dealers_logo = info.dealers_logo
            UserInfoManager.dealers_name = info.dealers_name
        }
        startActivity<MainActivity>()
    })


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_register -> startActivity<InvitationCodeActivity>()
            R.id.tv_findPwd -> {
                // Passes the selected tab as a string, for example "1" when the second tab is
                // selected.
                startActivity<FindPwdActivity>("data" to tabLayout.selectedTabPosition.toString())
            }
            R.id.tv_code -> {
                // The same phone check guards code sending and login, so neither request goes out
                // with an invalid number.
                var phone = edit_phone.text.toString()
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入正确的手机号")
                    return
                }
                codeData._loadData(phone, "login")
            }
            R.id.tv_login -> {

                val isPwd = tb_toggle.isChecked

                var phone = edit_phone.text.toString()
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入登录手机号")
                    return
                }

                // LinkedHashMap keeps insertion order, so parameters go out as login_type,
                // password or code, tel, then dealers_id for staff.
                val params = LinkedHashMap<String, String>()

                // login_type "0" sends password and "1" sends code; a blank value stops here with
                // a toast and no request.
                if (isPwd) {
                    params["login_type"] = "0"

                    var pwd = edit_pwd.text.toString()
                    if (pwd.isBlank()) {
                        showToast("请输入密码")
                        return
                    }
                    params["password"] = pwd

                } else {
                    params["login_type"] = "1"

                    var code = edit_code.text.toString()
                    if (code.isBlank()) {
                        showToast("请输入验证码")
                        return
                    }
                    params["code"] = code
                }
                params["tel"] = phone

                // The selected tab, not the toggle, decides which endpoint is called; the toggle
                // only decides password versus code.
                if (tabLayout.selectedTabPosition == 0) {
                    loginData._refreshData(params)
                } else { // 员工登录
                    params["dealers_id"] = edit_store.text.toString()
                    staffLoginData._refreshData(params)
                }

            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so onTick and onFinish do not update tv_code after the activity is
        // gone.
        timer.cancel()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch goes through this helper before normal dispatch, so it sees events even when
        // a child view consumes them.
        _EditTexts.__dispatchTouchEventHideSoftInput(this, ev)
        return super.dispatchTouchEvent(ev)
    }
}
