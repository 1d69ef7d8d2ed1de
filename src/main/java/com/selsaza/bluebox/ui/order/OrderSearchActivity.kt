/*
 * Lets the user search orders by keyword or order number and lists the matches in a vertical
 * RecyclerView backed by OrderAdapter. Pressing the keyboard's search action hides the keyboard
 * and refreshes the SearchOrder request with the typed text. SimpleRefreshListener binds the
 * results to the list. initView runs before initRequest, but searchData is only used when an
 * editor action or activity result arrives, so it is set by then.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.OrderAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.order.OrderListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.widget.view._RecyclerView

/**
 *  搜索订单
 */
class OrderSearchActivity : BaseActivity() {

    private lateinit var searchData: LoadData<OrderListEntity>

    private var confirmDialog: AlertConfirmDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
        initRequest()
    }

    private fun initView() {
        confirmDialog = AlertConfirmDialog(this)
        // Only IME_ACTION_SEARCH triggers a query, and each search sends the full current text of
        // the field as keywords.
        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                val keywords =  findViewById<EditText>(R.id.edit_search).text.toString()
                _EditTexts._hideInputMethod(findViewById<EditText>(R.id.edit_search))
                searchData.refreshDataForMap("keywords" to keywords)
            }
            // Returning false leaves the event unconsumed, so the editor's default handling of the
            // action still runs.
            false
        }
        // The tv_search view closes the screen rather than starting a search.
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            finish()
        }

        findViewById<_RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = OrderAdapter(this)
        findViewById<EditText>(R.id.edit_search).hint = "请输入关键字或订单号"
    }


    fun initRequest() {
        searchData = LoadData(Api.SearchOrder,this)
        searchData
            ._setOnLoadingListener(SimpleRefreshListener<Api, OrderListEntity>(findViewById<_RecyclerView>(R.id.recyclerView), searchData))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 22 triggers a reload of searchData; every other
        // result is ignored.
        if(requestCode == 22 && resultCode == Activity.RESULT_OK){
            searchData._reLoadData(true)
        }
    }

}
