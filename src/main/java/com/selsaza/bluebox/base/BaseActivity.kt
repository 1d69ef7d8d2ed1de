/*
 * Common base for activities: from API 23 it requests dark status bar icons, adds a finish handler
 * and a toast helper, and reports pause and resume to both analytics agents.
 */
package com.selsaza.bluebox.base

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.baidu.mobstat.StatService
import com.umeng.analytics.MobclickAgent
import com.selsaza.core.app._BaseAppCompatActivity

abstract class BaseActivity : _BaseAppCompatActivity(), View.OnClickListener {

    companion object {
        const val EXTRA_DATA = "data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is a plain assignment, so any other system UI flags set earlier on the decor
            // view are cleared.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onClick(v: View) {
    }

    fun onReturn(v: View) {
        finish()
    }

    fun showToast(message: String?) {
        // A null or empty message shows nothing.
        if (message.isNullOrEmpty()) return
        val toast = Toast.makeText(this, null, Toast.LENGTH_SHORT)
        toast.setText(message)
        toast.show()
    }

    override fun onPause() {
        // Analytics is notified before the superclass call, the same order onResume uses.
        MobclickAgent.onPause(this)
        StatService.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        MobclickAgent.onResume(this)
        StatService.onResume(this)
        super.onResume()
    }
}
