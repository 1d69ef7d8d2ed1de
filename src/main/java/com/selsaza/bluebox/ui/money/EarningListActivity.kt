/*
 * Shows a refreshable list of earning records loaded from Api.EarningList. onCreate sets the
 * layout, then initView installs an adapter that reuses the item_history row layout. initRequest
 * then stores a LoadData in listData, attaches a SimpleRefreshListener over the recyclerView and
 * calls refreshData for the first load.
 */
package com.selsaza.bluebox.ui.money

import android.os.Bundle
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.money.EarningEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.activity_earning.*

/**
 * 收益记录
 */
class EarningListActivity : BaseActivity() {

    // Kept as a field so refreshData can reach it. It is set in initRequest, which runs before
    // refreshData is first called.
    private lateinit var listData: LoadData<EarningEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning)
        initView()
        initRequest()
    }

    private fun initView() {

        recyclerView.adapter = object :BaseRecyclerAdapter<EarningEntity.Item>(R.layout.item_history){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EarningEntity.Item) {
                // Only title, date and price are bound, so views in item_history such as
                // tv_income, tv_tax and tv_cause keep whatever the layout defines.
                holder.getView<TextView>(R.id.tv_title).text = "订单编号:${item.order_sn}"
                holder.getView<TextView>(R.id.tv_date).text = item.op_time_str
                holder.getView<TextView>(R.id.tv_price).text = "¥${item.user_money}元"
            }

        }
    }

    private fun initRequest() {
        listData = LoadData(Api.EarningList,this)
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView,listData))
        refreshData()
    }

    private fun refreshData(){
        listData._refreshData()
    }
}
