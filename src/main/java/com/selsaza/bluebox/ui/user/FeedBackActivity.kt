/*
 * Takes free-text feedback and posts it through the Feedback API, then shows the server's message
 * and closes the screen. onCreate runs initView before initRequest, but submitData is only read
 * inside the click handler, so it is assigned before any tap can reach it.
 */
package com.selsaza.bluebox.ui.user

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

/**
 * 意见反馈
 */
class FeedBackActivity : BaseActivity() {

    private lateinit var submitData:LoadData<VoidEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
        initRequest()
    }

    private fun initRequest(){
        submitData = LoadData(Api.Feedback,this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                    showToast(result.message)
                    finish()
                }
            })
    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_submit).setOnClickListener{
            val message = findViewById<EditText>(R.id.edit_message).text.toString()
            // isBlank rejects empty input and whitespace-only text such as three spaces, so no
            // request goes out for either.
            if(message.isBlank()){
                showToast("请输入反馈信息")
                return@setOnClickListener
            }
            submitData._loadData(message)
        }
    }

}
