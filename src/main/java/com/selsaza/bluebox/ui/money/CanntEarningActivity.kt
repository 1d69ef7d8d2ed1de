/*
 * Shows a refreshable list of order entries loaded from Api.CannotEarningList. onCreate inflates
 * the layout, then initView installs an adapter that writes each CanntEarningListEntity.Item into
 * four TextViews. After that, initRequest builds a LoadData for the endpoint, ties a
 * SimpleRefreshListener over the same recyclerView to it and asks for the first load. The adapter
 * is already set on the recyclerView by the time the listener is built from it.
 */
package com.selsaza.bluebox.ui.money

import android.os.Bundle
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.money.CanntEarningListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.activity_cannt_earning.*

class CanntEarningActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cannt_earning)

        initView()
        initRequest()
    }

    private fun initRequest() {
        val listData = LoadData<CanntEarningListEntity>(Api.CannotEarningList, this)
        // The listener gets both the recyclerView and listData, so the list that is filled and the
        // loader that fills it are joined in one place.
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView, listData))
        listData._refreshData()
    }

    private fun initView() {

        recyclerView.adapter = object :
            BaseRecyclerAdapter<CanntEarningListEntity.Item>(R.layout.item_list_cannt_earning) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                item: CanntEarningListEntity.Item
            ) {

                // Each label is fixed text followed by the field value, while the date is shown as
                // given with no prefix.
                holder.getView<TextView>(R.id.tv_orderNo).text = "订单编号:${item.order_sn}"
                holder.getView<TextView>(R.id.tv_status).text = "订单状态:${item.order_status_str}"
                holder.getView<TextView>(R.id.tv_date).text = item.created_at_str
                holder.getView<TextView>(R.id.tv_price).text = "预计收益:¥${item.separate_money}"
            }

        }
    }
}
