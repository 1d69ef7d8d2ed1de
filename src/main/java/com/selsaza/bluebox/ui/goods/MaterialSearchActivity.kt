/*
 * Searches materials by goods name and shows the results in a list. onCreate builds the view first
 * and the request second. The search handlers read the lateinit searchData, so they rely on
 * initRequest having run, which it has before any user input can arrive. Both the keyboard search
 * action and the search button send the same single goods_name parameter, even when the text is
 * empty.
 */
package com.selsaza.bluebox.ui.goods

import android.os.Bundle
import android.view.inputmethod.EditorInfo

import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.MaterialNewAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.material.MaterialListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._EditTexts

import kotlinx.android.synthetic.main.activity_search_material.*

class MaterialSearchActivity : BaseActivity() {

    private lateinit var searchData: LoadData<MaterialListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_material)
        initView()
        initRequest()
    }

    private fun initView() {
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content = edit_search.text.toString()
                _EditTexts._hideInputMethod(edit_search)
                searchData.refreshDataForMap("goods_name" to content)
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }
        tv_search.setOnClickListener {
            val content = edit_search.text.toString()
            _EditTexts._hideInputMethod(edit_search)
            searchData.refreshDataForMap("goods_name" to content)
        }
        recyclerView.adapter = MaterialNewAdapter(this)
    }

    fun initRequest() {
        searchData = LoadData(Api.SearchMaterial, this)
        searchData._setOnLoadingListener(SimpleRefreshListener(recyclerView, searchData))
    }
}
