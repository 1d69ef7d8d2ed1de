/*
 * Shows a ranked list of goods. The fragment inflates a shared list layout and attaches an adapter
 * that renders each item's image, name and market price. It then builds a LoadData bound to
 * Api.GoodsRank and connects it to the recycler view through a SimpleRefreshListener. The first
 * load waits until the fragment first becomes visible rather than running at view creation.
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
import com.selsaza.bluebox.entity.goods.BuyEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.fragment_list.*

/**
 * 盒市Rank
 */
class BuyFragment : BaseFragment() {

    private lateinit var listData: LoadData<BuyEntity>
    private lateinit var adapter: BaseRecyclerAdapter<BuyEntity.Info>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is installed on recyclerView before the loader and its refresh listener are
        // set up against the same view.
        initView()
        initRequest()
    }

    private fun initRequest() {
        listData = LoadData(Api.GoodsRank, this)
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView, listData))
    }

    override fun __onFragmentFirstVisible() {
        // Relies on onViewCreated having already set listData. Reading the lateinit property
        // before then throws UninitializedPropertyAccessException.
        listData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<BuyEntity.Info>(R.layout.item_data_buy) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: BuyEntity.Info) {
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it)
                        .load(t.goods_img)
                        .into(it)
                }

                holder.getView<TextView>(R.id.tv_name).text = t.goods_name
                // String concatenation puts the yuan sign in front, so a market_price of 12.5
                // shows as ¥12.5.
                holder.getView<TextView>(R.id.tv_price).text = "¥" + t.market_price
            }
        }

        recyclerView.adapter = adapter
    }
}
