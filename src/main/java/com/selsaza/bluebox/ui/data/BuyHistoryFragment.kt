/*
 * Lists recent purchases, showing for each row the goods image, name, price paid, buyer nickname
 * and purchase time text. The adapter is attached first. A LoadData on Api.GoodsHistory is then
 * wired to the recycler view through a SimpleRefreshListener. Nothing is fetched until the
 * fragment first becomes visible.
 */
package com.selsaza.bluebox.ui.data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.money.BuyHistoryEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.fragment_list.*

/**
 * 最近购买
 */
class BuyHistoryFragment : BaseFragment() {

    private lateinit var listData: LoadData<BuyHistoryEntity>
    // Rows are the nested X records of BuyHistoryEntity, while the loader is typed on the outer
    // entity.
    private lateinit var adapter: BaseRecyclerAdapter<BuyHistoryEntity.X>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        listData = LoadData(Api.GoodsHistory, this)
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView, listData))
    }

    override fun __onFragmentFirstVisible() {
        // Loading starts only when the fragment is first shown, so a page not yet visible makes no
        // request. listData must already have been assigned in onViewCreated.
        listData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<BuyHistoryEntity.X>(R.layout.item_data_buy_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: BuyHistoryEntity.X) {
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it)
                        .load(t.goods_img)
                        .into(it)
                }

                holder.getView<TextView>(R.id.tv_name).text = t.goods_name
                // Prefixes the yuan sign by concatenation, so a goods_price of 30 reads ¥30.
                holder.getView<TextView>(R.id.tv_price).text = "¥" + t.goods_price
                holder.getView<TextView>(R.id.tv_userName).text = t.nickname
                // Displayed exactly as created_at_str holds it. No date formatting happens in this
                // adapter.
                holder.getView<TextView>(R.id.tv_date).text = t.created_at_str
            }
        }

        recyclerView.adapter = adapter
    }
}
