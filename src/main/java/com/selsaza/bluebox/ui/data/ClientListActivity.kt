/*
 * Shows the customer list, with each client's avatar, nickname, registration time text and order
 * count. Rows are loaded from Api.ClientSearch through LoadData and a SimpleRefreshListener on the
 * recycler view. Unlike the list fragments, it requests data right away in onCreate. Tapping the
 * search field opens ClientSearchActivity.
 */
package com.selsaza.bluebox.ui.data

import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_client_list.*
import org.jetbrains.anko.startActivity

/**
 * 客户列表
 */
class ClientListActivity : BaseActivity() {

    private lateinit var listData: LoadData<ClientListEntity>
    /**
     * Declared as the core _BaseRecyclerAdapter type, but assigned the app's BaseRecyclerAdapter
     * subclass.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ClientListEntity.X>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_list)
        initView()
        initRequest()
    }

    private fun initRequest() {
        listData = LoadData(Api.ClientSearch, this)
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView, listData))
        // Triggers the initial load as soon as the activity is created, passing null to
        // _refreshData.
        listData._refreshData(null)
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<ClientListEntity.X>(R.layout.item_client_search) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: ClientListEntity.X) {
                holder.getView<ImageView>(R.id.iv_header).let {
                    Glide.with(it)
                        .load(t.avatar)
                        .into(it)
                }

                holder.getView<TextView>(R.id.tv_name).text = t.nickname
                holder.getView<TextView>(R.id.tv_date).text = t.reg_time_str
                // A fixed label followed by order_num, so an order_num of 5 appends 5 to the
                // label.
                holder.getView<TextView>(R.id.tv_count).text = "下单数量: " + t.order_num
            }
        }

        recyclerView.adapter = adapter

        tv_search.setOnClickListener {
            // Opens ClientSearchActivity with no extras. This screen itself does no filtering.
            startActivity<ClientSearchActivity>()
        }
    }
}
