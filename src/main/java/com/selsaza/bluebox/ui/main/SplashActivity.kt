/*
 * Sends launch to MainActivity if UserInfoManager reports a login and to LoginActivity otherwise,
 * then finishes at once so Back cannot return to this screen.
 */
package com.selsaza.bluebox.ui.main

import android.os.Bundle
import android.os.CountDownTimer

import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class SplashActivity: BaseActivity(){
	private var timer:CountDownTimer? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if(UserInfoManager.isLogin()){
			startActivity<MainActivity>()
		}else{
			startActivity<LoginActivity>()
		}
		finish()
	}

	override fun onDestroy() {
		super.onDestroy()
		timer?.cancel()
	}
}
