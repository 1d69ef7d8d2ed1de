/*
 * Shows one piece of web content chosen by the required EXTRA-ID string extra. onCreate enables
 * JavaScript on the WebView. initRequest then either loads a URL or HTML from the data extra
 * straight away, or sets the title and creates a LoadData for one Api. In the second case, a
 * listener renders the returned content as HTML, and the request is sent with the optional code.
 */
package com.selsaza.bluebox.ui.user

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.common.QuestionEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class WebContentActivity : BaseActivity() {
    //ArticleInfo   ->  文章 ArticleInfo
    //ASFA  ->  关于我们 AboutUs
    //ASFASF  ->  信息协议 GetProtocol
    //gerr ->  Question
    //link ->  网页
    //HTML ->   html 内容
    private var code: String? = null

    /**
     * Stays null for the link, HTML and unmatched cases, which makes the listener setup and the
     * load call at the end no-ops.
     */
    private var loadData: LoadData<QuestionEntity>? = null

    companion object {

        /**
        -- ArticleInfo   ->  文章 ArticleInfo
        -- ASFA  ->  关于我们 AboutUs
        -- ASFASF  ->  信息协议 GetProtocol
        -- gerr ->  Question

         */
        const val Article = "ArticleInfo"
        const val ABOUT_US = "ASFA"
        const val PROCOTOL = "ASFASF"
        const val EARNINGS_QUESTION = "gerr"

        const val LINK = "link"
        const val HTML = "HTML"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_question)

        initView()
        initRequest()
    }

    private fun initView() {
        val view = findViewById<WebView>(R.id.webView)
        val webSettings = view.settings
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from API 21, so older devices keep the WebView's own
            // mixed-content handling.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

    }

    private fun initRequest() {
        // The !! throws if the extra is absent, so every caller must supply EXTRA-ID. An id that
        // matches no branch sets no title, loads nothing and sends no request.
        when (intent?.getStringExtra("EXTRA-ID")!!) {
            ABOUT_US -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "关于我们"
                loadData = LoadData(Api.AboutUs, this)
            }
            PROCOTOL -> {
                // Falls back to a fixed title when the caller gives none; the article branch falls
                // back to an empty title instead.
                findViewById<TextView>(R.id.tv_titleBar_title).text = (intent?.getStringExtra(Intent.EXTRA_TITLE)
                        ?: "协议")
                loadData = LoadData(Api.GetProtocol, this)
                code = intent?.getStringExtra("JASJFSALFJSA")
            }
            Article -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = (intent?.getStringExtra(Intent.EXTRA_TITLE)
                        ?: "")
                loadData = LoadData(Api.ArticleInfo, this)
                code = intent?.getStringExtra("JASJFSALFJSA")
            }
            EARNINGS_QUESTION -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "规则"
                loadData = LoadData(Api.Question, this)
            }
            LINK -> {
                // Here the data extra is required and is loaded as a URL, with no request sent.
                findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra("data")!!)
            }

            HTML -> {
                var data = intent.getStringExtra("data")!!
                // The check is case-sensitive and looks only at the start. For example,
                // "<p>Hi</p>" becomes "<html><body><p>Hi</p></body></html>", and "<HTML>…" or text
                // with leading spaces is wrapped as well.
                data = if (!data.startsWith("<html>")) {
                    "<html><body>$data</body></html>"
                } else {
                    data
                }

                findViewById<WebView>(R.id.webView)
                        .loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
            }
        }

        loadData?._setOnLoadingListener(object : SimpleRequestListener<QuestionEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<QuestionEntity>) {
                // The response's info.content is rendered as an HTML string; if info is null, null
                // is passed on as the data.
                findViewById<WebView>(R.id.webView)
                        .loadDataWithBaseURL(null, result.data.info?.content, "text/html", "UTF-8", null)
            }
        })
        loadData?._loadData(code)

    }

}
