/*
 * Loads the store's earnings summary from Api.Center and writes it into a fixed set of text views.
 * A LoadData loader is created, a LoadingHelper subclass tied to layout_content is registered as
 * its listener, and only then is _refreshData called, so the completion callback is in place
 * before the request starts.
 */
package com.selsaza.bluebox.ui.store

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.user.StoreInfoEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

class StoreDataActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_data)
        val layout_content = findViewById<LinearLayout>(R.id.layout_content)
        val loadData = LoadData<StoreInfoEntity>(Api.Center,this)
        // LoadingHelper is given the content layout and the same loader.
        loadData._setOnLoadingListener(object : LoadingHelper<StoreInfoEntity>(layout_content, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // Only base_info is read from the result, and it is handed straight to initData.
                initData(result.data.base_info)
            }
        })
        loadData._refreshData()
    }

    private fun initData(data: StoreInfoEntity.BaseInfo) {
        // The four money fields get a "¥" prefix, so a cash_money of 12.5 shows as "¥12.5". The
        // four count fields below are shown as bare numbers.
        findViewById<TextView>(R.id.tv_earnings).text = "¥${data.cash_money}"
        findViewById<TextView>(R.id.tv_value1).text = "¥${data.today_earnings}"
        findViewById<TextView>(R.id.tv_value2).text = "¥${data.month_earnings}"
        findViewById<TextView>(R.id.tv_value3).text = "¥${data.total_earnings}"
        findViewById<TextView>(R.id.tv_value4).text = "${data.totay_buy_num}"
        findViewById<TextView>(R.id.tv_value5).text = "${data.month_sales_num}"
        findViewById<TextView>(R.id.tv_value6).text = "${data.today_regs}"
        findViewById<TextView>(R.id.tv_value7).text = "${data.total_regs}"
    }

}
