/*
 * Shows a list of account balance changes fetched from Api.LogList. onCreate inflates the layout,
 * then builds the row adapter and attaches it to the RecyclerView, and only then creates the
 * loader and starts the first refresh. The loader and the RecyclerView are linked through a
 * SimpleRefreshListener. Each row shows a description, time and amount, plus tax details for one
 * change type.
 */
package com.selsaza.bluebox.ui.money

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.money.IncomeExpenseEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener

class IncomeExpensesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income_expenses)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LogList, this)
        // The listener gets the same RecyclerView that initView gave the adapter to.
        loadData._setOnLoadingListener(SimpleRefreshListener(findViewById<RecyclerView>(R.id.recyclerView), loadData))
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<IncomeExpenseEntity.Info>(R.layout.item_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: IncomeExpenseEntity.Info) {
                holder.getView<TextView>(com.momtime.store.R.id.tv_title).text = item.change_desc
                holder.getView<TextView>(com.momtime.store.R.id.tv_date).text = item.op_time_str
                holder.getView<TextView>(com.momtime.store.R.id.tv_price).text = "¥" + item.user_money

                // Change type "5" carries the received amount and income tax details
                if (item.change_type == "5") {
                    holder.getView<View>(com.momtime.store.R.id.layout_tax).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_income).text = "到账金额:" + item.income_money
                    holder.getView<TextView>(com.momtime.store.R.id.tv_tax).text = "个人所得税:" + item.tax_money
                } else {
                    // Rows are recycled, so the tax layout must be hidden explicitly, or a row
                    // reused from a type "5" item would keep showing stale tax text.
                    holder.getView<View>(com.momtime.store.R.id.layout_tax).visibility = View.GONE
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Both are lateinit and assigned during onCreate, so reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadData: LoadData<IncomeExpenseEntity>
    lateinit var adapter: _BaseRecyclerAdapter<IncomeExpenseEntity.Info>
}
