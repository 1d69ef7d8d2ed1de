/*
 * Shows the goods assigned to one staff member, whose id arrives as an intent extra, and lets the
 * user change each item's added price. A list request fills the recycler view on create and on
 * each search. Tapping a row's added price opens an input dialog whose value goes to a
 * change-price request. That request carries the row item as an extra, so its response can write
 * the new totals back into the same item before the list is redrawn.
 */
package com.selsaza.bluebox.ui.employee

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.employee.EmployeeChangeEntity
import com.selsaza.bluebox.entity.employee.EmployeeGoodsEntity
import com.selsaza.bluebox.entity.employee.EmployeeGoodsEntity.X
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForExtraMap
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.AlertInputRatioDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.utils._Span
import kotlinx.android.synthetic.main.activity_employee_goods.*

class EmployeeGoodsActivity : BaseActivity() {

    // Sent with every list and change-price request as "staff_id".
    private lateinit var staff_id: String

    // Change-price request; its listener updates the row item passed in as extras[0].
    private lateinit var changeData: LoadData<EmployeeChangeEntity>
    private lateinit var loadData: LoadData<EmployeeGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<X>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_goods)
        // Must be set before initRequest, whose first list request sends this id.
        staff_id = intent.getStringExtra("EXTRA-ID")
        // initView runs first so the adapter and recyclerView exist before any request or response
        // uses them.
        initView()
        initRequest()
    }

    private fun initRequest() {
        changeData = LoadData(Api.ChangePriceV2, this)
        changeData._setOnLoadingListener(object : SimpleRequestListener<EmployeeChangeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<EmployeeChangeEntity>) {
                val goods_info = result.data.goods_info
                // If goods_info is null, no fields change, but the list is still redrawn.
                if (goods_info != null) {
                    (request.extras[0] as X).add_price = goods_info.add_price
                    (request.extras[0] as X).totalMoneyOnlyMin = goods_info.totalMoneyOnlyMin
                    (request.extras[0] as X).totalMoneyOnlyMax = goods_info.totalMoneyOnlyMax
                    (request.extras[0] as X).totalTaxFeeMin = goods_info.totalTaxFeeMin
                    (request.extras[0] as X).totalTaxFeeMax = goods_info.totalTaxFeeMax
                }
                // The whole list is redrawn because the changed row's position is not known here.
                adapter.notifyDataSetChanged()
            }
        })

        loadData = LoadData(Api.GetStaffGoodsWithMinNum, this)
        loadData._setOnLoadingListener(SimpleRefreshListener(recyclerView, loadData))
        // The first load sends only staff_id, with no goods_name filter.
        loadData.refreshDataForMap("staff_id" to staff_id)
    }

    private fun initView() {

        adapter = object : _BaseRecyclerAdapter<X>(R.layout.item_list_employee_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: X) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this)
                            .load(item.goods_img)
                            .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = item.goods_name
                // A null, empty or zero added price shows a plain range; for example, "0.00"
                // parses to 0.0 and takes this branch.
                if (item.add_price.isNullOrEmpty() || item.add_price.toDouble() == 0.0)
                    holder.getView<TextView>(R.id.tv_price).text = "¥${item.totalMoneyOnlyMin}~${item.totalMoneyOnlyMax}"
                else {
                    // With a non-zero added price, only the minimum total is drawn in red.
                    holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("¥")
                            .append(item.totalMoneyOnlyMin).setTextColor(Color.RED)
                            .append("~${item.totalMoneyOnlyMax}")
                            .build()
                }
                holder.getView<TextView>(R.id.tv_tax).text = "(税金${item.totalTaxFeeMin}～${item.totalTaxFeeMax})"
                holder.getView<TextView>(R.id.tv_add).text = item.add_price
                holder.getView<View>(R.id.tv_add).setOnClickListener {
                    AlertInputRatioDialog(it.context).show {
                        // The extras are the row item followed by the entered value; the listener
                        // reads only index 0. "type" is always "2" here.
                        changeData.refreshDataForExtraMap(arrayOf(item, it), "type" to "2", "staff_id" to staff_id, "gs_id" to item.gs_id, "add_price" to it)
                    }
                }

            }


        }

        recyclerView.adapter = adapter



        tv_search.setOnClickListener {
            val search = edit_search.text.toString()
            // An empty box reloads the unfiltered list; otherwise goods_name is added as a filter.
            if (search.isEmpty()) loadData.refreshDataForMap("staff_id" to staff_id)
            else loadData.refreshDataForMap("staff_id" to staff_id, "goods_name" to search)
        }
        edit_search.setOnEditorActionListener { _, actionId, _ ->

            // 3 is the keyboard's search action
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Reuses the search button's logic, so both paths build the same request.
                tv_search.performClick()
            }
            // Returning false reports the action as unhandled.
            false
        }

        // The title bar's right button closes the screen.
        tv_titleBar_right.setOnClickListener { finish() }
    }


}
