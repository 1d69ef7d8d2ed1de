/*
 * Shows a settings screen whose entries share one click switch. The cache entry shows a toast, the
 * exit entry asks for confirmation and then runs the Logout request, and the two agreement entries
 * open WebContentActivity with protocol extras. onCreate sets the layout, wires the views, and
 * then builds the logout loader, which has to exist before any confirmed exit calls it.
 */
package com.selsaza.bluebox.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.manager.SystemExitManager
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {


    /**
     * Assigned in initRequest during onCreate, so it is ready before a click can reach the exit
     * dialog; reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var exitData: LoadData<VoidEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        initRequest()
    }

    private fun initRequest() {

        // The request is only created here; it is sent later from the exit dialog's positive
        // button.
        exitData = LoadData(Api.Logout, this)
        // On completion local user info is cleared and the process state exited, and only then is
        // the app restarted from this activity.
        exitData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                UserInfoManager.exit()
                SystemExitManager.exitSystem(false)
                com.selsaza.core.utils._Intents
                    .restartRunApp(this@SettingActivity)
            }
        })
    }

    private fun initView() {
        // Each entry sends its click to onClick below, which tells them apart by view id.
        findViewById<TextView>(R.id.tv_cache).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_private).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_version).run {
            text = "v1.2.0.0"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.tv_cache -> showToast("清空成功")
            R.id.tv_exit -> {
                // Anko's alert builds the confirmation dialog. Only the positive button starts
                // logout; cancel does nothing but dismiss.
                alert {
                    message = "确定退出么?"
                    positiveButton(android.R.string.ok) {
                        // The Logout request, with the session, is posted 100 ms later on the
                        // exit view.
                        findViewById<TextView>(R.id.tv_exit).postDelayed({
                            exitData._loadData()
                        }, 100)
                    }
                    negativeButton(android.R.string.cancel) {

                    }
                }.show()
            }
            R.id.tv_service -> {

                // The pairs become intent extras. EXTRA-ID selects WebContentActivity's PROCOTOL
                // branch, EXTRA_TITLE becomes its title bar text, and the third key carries the
                // code sent with the GetProtocol request.
                startActivity<WebContentActivity>(
                        Intent.EXTRA_TITLE to "服务协议",
                        "EXTRA-ID" to WebContentActivity.PROCOTOL,
                        "JASJFSALFJSA" to "user_service_protocol")

            }
            R.id.tv_private -> {
                // Follows the same route as the service entry; only the title and the code value
                // differ.
                startActivity<WebContentActivity>(
                        Intent.EXTRA_TITLE to "隐私政策",
                        "EXTRA-ID" to WebContentActivity.PROCOTOL,
                        "JASJFSALFJSA" to "user_privacy_protocol")
            }
        }
    }
}
