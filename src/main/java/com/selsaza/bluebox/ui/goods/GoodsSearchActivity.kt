/*
 * Searches goods using the text the user submits with the keyboard's search key, and shows the
 * results in a grid list. onCreate builds the views before initRequest creates the LoadData. This
 * order is fine because the editor listener reads searchData only when the user searches, and
 * initRequest has assigned it by then. SimpleRefreshListener connects that request to the list.
 */
package com.selsaza.bluebox.ui.goods

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsGridAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_search.*

class GoodsSearchActivity : BaseActivity() {


    private lateinit var searchData: LoadData<RecommendEntity>
    private var confirmDialog: AlertConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
        initRequest()
    }

    private fun initView() {
        confirmDialog = AlertConfirmDialog(this)

        // Only the search action starts a request. Returning false leaves the event unconsumed, so
        // the editor's default handling still runs.
        edit_search.setOnEditorActionListener { tv, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = edit_search.text.toString()
                // The keyboard is hidden before the refresh, so it does not cover the results.
                _EditTexts._hideInputMethod(edit_search)
                searchData._refreshData(key)
            }
            false
        }
        // This view closes the screen rather than starting a search.
        tv_search.setOnClickListener { finish() }

        recyclerView.adapter = GoodsGridAdapter()
    }

    fun initRequest() {
        // The LoadData is bound to this activity. initView's listener depends on this assignment.
        searchData = LoadData<RecommendEntity>(Api.SearchGoods, this@GoodsSearchActivity)
        searchData._setOnLoadingListener(SimpleRefreshListener(recyclerView, searchData))

    }
}
