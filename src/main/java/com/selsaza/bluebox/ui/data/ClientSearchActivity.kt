/*
 * A client search screen that lists clients as rows showing an avatar, nickname, registration time
 * string and order count. onCreate builds the adapter and editor listeners first, then creates a
 * LoadData bound to Api.ClientSearch, attaches it to recyclerView through SimpleRefreshListener,
 * and loads with a null key. Afterwards, both the keyboard's search action and each text change go
 * through search(), which reloads listData with the field's text, or with null when that text is
 * blank.
 */
package com.selsaza.bluebox.ui.data

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.data.ClientListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_client_search.*

/**
 * 搜索
 */
class ClientSearchActivity : BaseActivity() {

    private lateinit var listData: LoadData<ClientListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<ClientListEntity.X>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_search)

        initView()
        initRequest()
    }

    private fun initRequest() {
        // LoadData pairs the search endpoint with this activity, and the listener set next ties
        // its loads to recyclerView.
        listData = LoadData(Api.ClientSearch, this)
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView, listData))
        // A null key loads the unfiltered list on open, the same request a blank search sends.
        listData._refreshData(null)
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<ClientListEntity.X>(R.layout.item_client_search) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ClientListEntity.X) {
                val headerView = holder.getView<ImageView>(R.id.iv_header)
                Glide.with(headerView)
                    .load(item.avatar)
                    .into(headerView)
                holder.getView<TextView>(R.id.tv_name).text = item.nickname
                holder.getView<TextView>(R.id.tv_date).text = item.reg_time_str
                // The order count is shown after a fixed label reading "order quantity".
                holder.getView<TextView>(R.id.tv_count).text = "下单数量: ${item.order_num}"
            }
        }

        recyclerView.setAdapter(adapter)

        edit_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action hides the keyboard and searches; returning false for
                // every action still lets the editor's default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    _EditTexts._hideInputMethod(edit_search)
                    search()
                }
                return false
            }
        })

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit triggers a refresh, so typing "abc" sends three requests, with keys "a",
            // "ab" and "abc".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                search()
            }
        })

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each touch goes to the _EditTexts helper before normal dispatch continues.
        _EditTexts.__dispatchTouchEventHideSoftInput(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 查找
     */
    private fun search() {
        val key = edit_search.text.toString()
        // Blank covers both empty and whitespace-only text, so "  " maps to null. A non-blank key
        // is sent untrimmed, so " ab" stays " ab".
        if (key.isBlank()) {
            listData._refreshData(null)
        } else {
            listData._refreshData(key)
        }
    }
}
