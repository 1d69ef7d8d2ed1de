/*
 * All setup happens in onCreate: it reuses the activity_buy_question layout, sets the title bar
 * text and loads the link in the WebView.
 */
package com.selsaza.bluebox.ui.user

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.selsaza.bluebox.Constant
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity

/**
 * Online customer service: the chat page of Constant.SERVICE_LINK in the web screen's layout.
 */
class ServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_question)
        findViewById<TextView>(R.id.tv_titleBar_title).text = "在线客服"
        findViewById<WebView>(R.id.webView).apply {
            // Enabled before loadUrl so the page's scripts run from the first load.
            settings.javaScriptEnabled = true
            loadUrl(Constant.SERVICE_LINK)
        }
    }
}
