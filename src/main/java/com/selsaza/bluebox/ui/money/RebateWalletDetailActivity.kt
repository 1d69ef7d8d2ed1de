/*
 * Shows a paged log of rebate wallet entries filtered by brand and change type, and lets the user
 * change both filters. onCreate reads the starting brand id and title from the intent, builds the
 * list adapter and pull-to-refresh hooks, then sets up two loaders: one for the brand list, which
 * opens a picker dialog each time it completes, and one for the log pages. Both filters live in
 * the fields id and changeType, and every refresh sends them as request parameters. Picking a
 * brand or a type updates the field and its label, then reloads the log from the first page.
 */
package com.selsaza.bluebox.ui.money

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.money.AccountLogEntity
import com.selsaza.bluebox.entity.money.BrandListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.order.OrderDetailActivity
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_rebate_wallet_detail.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class RebateWalletDetailActivity : BaseActivity() {

    lateinit var id: String
    lateinit var name: String
    private lateinit var adapter: _BaseRecyclerAdapter<AccountLogEntity.Item>
    private lateinit var loadData: LoadData<AccountLogEntity>
    private lateinit var logoData: LoadData<BrandListEntity>
    /**
     * Starts at "0", so the first request has no type filter; onClick only ever sets it to one of
     * "0" to "3".
     */
    var changeType = "0"
    //    0.全部 1.返利导入 2.返利使用 3.冻结
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rebate_wallet_detail)
        // A missing extra gives an empty id, the same value the "全部" entry in the brand picker
        // uses.
        id = intent?.getStringExtra("EXTRA-ID") ?: ""
        name = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: "全部"
        // initView runs first because initRequest ends with a refresh whose callbacks use the
        // adapter and refresh layout created there.
        initView()
        initRequest()
    }

    @SuppressLint("SetTextI18n")
    private fun initRequest() {
        logoData = LoadData(Api.GetBrandList, this)
        logoData._setOnLoadingListener(object : SimpleRequestListener<BrandListEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<BrandListEntity>) {
                // The inserted entry has an empty brand_id, so picking it clears the brand filter;
                // it goes into the loaded list each time the brand list loads.
                result.data.list.add(0, BrandListEntity.Item("", "全部"))
                alert {
                    // Choosing a brand stores its id and name, shows the name on the label and
                    // reloads the log with the new brand_id.
                    items(result.data.list) { dialog, item, i ->
                        id = item.brand_id
                        name = item.brand_name
                        tv_logo.text = name
                        refreshData()
                    }
                }.show()
            }
        })
        loadData = LoadData(Api.GetAccountLog, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<AccountLogEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AccountLogEntity>) {
                // A first-page load replaces the adapter items, while any other load appends to
                // them; each branch stops its own indicator on the refresh layout.
                if (request.isRefresh) {
                    smartRefreshLayout.finishRefresh()
                    adapter._setItemToUpdate(result.data.list)
                } else {
                    smartRefreshLayout.finishLoadMore()
                    adapter._addItemToUpdate(result.data.list)
                }
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<AccountLogEntity>?, isHttpError: Boolean, message: String?) {
                // On failure only the indicator is stopped, so the list keeps the items it already
                // shows.
                if (request.isRefresh) smartRefreshLayout.finishRefresh() else smartRefreshLayout.finishLoadMore()
            }

        })
        refreshData()
    }

    fun refreshData() {
        // Both filters go with every refresh; for example, an empty brand id with type "2" asks
        // for rebate-use entries across all brands.
        loadData.refreshDataForMap("brand_id" to id, "change_type" to changeType)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        tv_logo.text = name
        tv_logo.setOnClickListener(this)
        tv_type.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<AccountLogEntity.Item>(R.layout.item_list_rebate_detail) {

            @SuppressLint("SetTextI18n")
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AccountLogEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = "时间:${item.created_at_str}"
                holder.getView<TextView>(R.id.tv_name).text = "操作人：${item.action_uname}"
                holder.getView<TextView>(R.id.tv_type).text = "类型：${item.change_type_str}"
                holder.getView<TextView>(R.id.tv_logo).text = "可用品牌：${item.brand_name}"
                holder.getView<TextView>(R.id.tv_fanli).text = "返利金额：${item.amount}"
                // Type "1" rows show an expiry time and clear the click listener, because a
                // recycled view could still carry the order listener set by the other branch.
                when(item.change_type.orEmpty()) {
                    "1" -> {
                        holder.getView<TextView>(R.id.tv_loss).text = "失效时间：${item.end_time_str}"
                        holder.getView<TextView>(R.id.tv_loss).setOnClickListener(null)
                    }
                    else -> {
                        holder.getView<TextView>(R.id.tv_loss).text = "订单号：${item.order_sn}"
                        holder.getView<TextView>(R.id.tv_loss).setOnClickListener {
                            // An order_id of "0" has no order to open, so the tap does nothing.
                            if ("0" == item.order_id) return@setOnClickListener
                            startActivity<OrderDetailActivity>("data" to item.order_id)
                        }
                    }
                }

            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

        }
        recyclerView.adapter = adapter
        smartRefreshLayout.setOnRefreshListener {
            // A pull during an active load only closes the indicator instead of starting a second
            // request.
            if (loadData._isLoading()) {
                smartRefreshLayout.finishRefresh()
            } else {
                refreshData()
            }
        }
        smartRefreshLayout.setOnLoadMoreListener {
            loadData._reLoadData(false)
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        when(v.id) {
            // The picker opens from the brand loader's completion callback, so each tap fetches
            // the brand list again.
            R.id.tv_logo -> logoData.refreshDataForMap()
            R.id.tv_type -> {
                alert {
                    items(arrayListOf<String>("全部", "返利导入", "返利使用", "冻结")) { dialog, item, i ->
                        changeType = when(i) {
                            1 -> "1"
                            2 -> "2"
                            3 -> "3"
                            else -> "0"
                        }
                        refreshData()
                        tv_type.text = item
                    }
                }.show()
            }
        }
    }
}
