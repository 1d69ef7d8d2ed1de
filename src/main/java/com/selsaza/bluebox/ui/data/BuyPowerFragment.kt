/*
 * Ranks users by purchasing power, showing each row's rank number, avatar and nickname. It follows
 * the same setup as the other list fragments. The adapter goes on the recycler view, then a
 * LoadData on Api.BuyPower is linked to that view by a SimpleRefreshListener. The first fetch is
 * triggered on first visibility.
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
import com.selsaza.bluebox.entity.money.BuyPowerEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.fragment_list.*

/**
 * 购买力
 */
class BuyPowerFragment : BaseFragment() {

    private lateinit var listData: LoadData<BuyPowerEntity>
    private lateinit var adapter: BaseRecyclerAdapter<BuyPowerEntity.Info>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // View setup comes first so the recycler view already has its adapter when the refresh
        // listener is created for it.
        initRequest()
    }

    private fun initRequest() {
        listData = LoadData(Api.BuyPower, this)
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView, listData))
    }

    override fun __onFragmentFirstVisible() {
        // Defers the request until the fragment is first visible. This depends on listData having
        // been initialised in onViewCreated.
        listData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<BuyPowerEntity.Info>(R.layout.item_data_buy_power) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: BuyPowerEntity.Info) {
                holder.getView<ImageView>(R.id.iv_header).let {
                    Glide.with(it)
                        .load(t.avatar)
                        .into(it)
                }

                // The rank comes from the adapter position rather than from the data, so position
                // 0 shows 1. The order of the loaded list therefore defines the ranking.
                holder.getView<TextView>(R.id.tv_index).text = (position + 1).toString()
                holder.getView<TextView>(R.id.tv_name).text = t.nickname
            }
        }

        recyclerView.adapter = adapter
    }
}
