/*
 * Keeps the running Application in a static field set in onCreate, and the _app extension exposes
 * it to any object; reading it before onCreate runs throws, because the field is lateinit.
 */
package com.selsaza.bluebox

import android.app.Application
import com.selsaza.DebugManager

val Any._app: AppApplication
    get() = AppApplication.app

class AppApplication : Application() {

    companion object {
        lateinit var app: AppApplication
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        DebugManager.init(this)
    }
}
