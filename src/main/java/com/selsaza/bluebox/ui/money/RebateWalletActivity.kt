/*
 * Shows a rebate wallet screen. On creation it fetches the rebate list through LoadData. When that
 * request completes, it fills in the balance and a per-brand rebate list. LoadingHelper wraps
 * layout_content and receives the result callback, then hands the entity to initView for binding.
 */
package com.selsaza.bluebox.ui.money

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.money.RebateWalletEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_rebate_wallet.*
import org.jetbrains.anko.startActivity

class RebateWalletActivity : BaseActivity() {

    private lateinit var loadData: LoadData<RebateWalletEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rebate_wallet)
        initRequest()
    }

    private fun initRequest() {
        // loadData is lateinit, so it must be assigned here before LoadingHelper is built with it
        // and before _refreshData is called.
        loadData = LoadData(Api.GetRebateList, this)
        loadData._setOnLoadingListener(object : LoadingHelper<RebateWalletEntity>(layout_content, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<RebateWalletEntity>) {
                initView(result.data)
            }
        })
        loadData._refreshData()
    }

    private fun initView(data: RebateWalletEntity) {
        // The header listener is attached only after data arrives, so onClick cannot fire for
        // tv_detail before the first completed request.
        tv_detail.setOnClickListener(this)
        tv_balance.text = data.amount
        recyclerView.adapter = object : _BaseRecyclerAdapter<RebateWalletEntity.Item>(R.layout.item_list_rebate_wall, data.list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: RebateWalletEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = item.brand_name
                holder.getView<TextView>(R.id.tv_fanli).text = item.amount
                // Each row opens the detail screen with the brand id under "EXTRA-ID" and the
                // brand name as the title extra.
                holder.getView<TextView>(R.id.tv_detail).setOnClickListener { startActivity<RebateWalletDetailActivity>("EXTRA-ID" to item.brand_id, Intent.EXTRA_TITLE to item.brand_name) }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_detail -> {
                // Unlike the row links, this opens the detail screen without any extras.
                startActivity<RebateWalletDetailActivity>()
            }
        }
    }
}
