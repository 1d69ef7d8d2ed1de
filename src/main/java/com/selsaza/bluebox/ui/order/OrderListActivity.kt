/*
 * Shows orders in a ViewPager with six tabs, opening on the tab given by the intent's "data"
 * extra, and a search button that opens OrderSearchActivity. The first five tabs are ItemFragment
 * instances that differ only in the order_status filter they send. The sixth is ItemFragment2,
 * which loads a different endpoint and binds each record with a nested goods list. Each fragment
 * creates its LoadData in onViewCreated, wires it to the list's RecyclerView, loads on first
 * visibility and reloads when a screen it started returns RESULT_OK.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.OrderAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.order.OrderListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener

import kotlinx.android.synthetic.main.activity_order_list.*
import kotlinx.android.synthetic.main.fragment_list.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.intentFor

class OrderListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        // A missing extra gives 0, so the screen opens on the first tab.
        initView(intent.getIntExtra("data", 0))
    }

    private fun initView(index: Int) {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so
        // each filter is set once, on a new fragment, before that fragment is added.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = arrayOf("全部", "待付款", "待发货", "待收货", "待评价", "售后")
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int) = titles[position]
            override fun getItem(position: Int): Fragment {
                // Position 5, the last of the six titles, is the only one that uses ItemFragment2;
                // it takes no status filter.
                if (position == 5) {
                    return ItemFragment2()
                } else {
                    // For example, position 3 creates a fragment whose orderStatus is 4; the
                    // mapping is not the identity, so a new tab needs its own case.
                    val fragment = ItemFragment()
                    // tab position -> order_status filter
                    fragment.orderStatus = when (position) {
                        0 -> -1
                        1 -> 0
                        2 -> 2
                        3 -> 4
                        4 ->5
                        else -> fragment.orderStatus
                    }
                    return fragment
                }
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // Set after setupWithViewPager so the selected tab follows the page; ViewPager clamps an
        // index outside 0..5 to the nearest page.
        viewPager.currentItem = index
        tv_search.setOnClickListener { startActivity<OrderSearchActivity>() }
    }

    /**
     * Lists orders for one status. The Bundle that the setter writes is the only place the filter
     * is stored.
     */
    class ItemFragment : BaseFragment() {
        // Kept in the arguments, so a fragment that its manager restores keeps its status filter.
        var orderStatus: Int
            get() = arguments?.getInt(EXTRA_DATA) ?: 0
            set(value) { arguments = Bundle().apply { putInt(EXTRA_DATA, value) } }

        /**
         * Each tab inflates the same fragment_list layout, which supplies the recyclerView that
         * both init methods use.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
                = inflater.inflate(R.layout.fragment_list, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The adapter is attached before the loading listener is built around the same
            // recyclerView, and both need the view, so neither can move before onViewCreated.
            initView()
            initRequest()
        }

        /**
         * Read in __onFragmentFirstVisible and onActivityResult; either one running before
         * onViewCreated would throw UninitializedPropertyAccessException.
         */
        private lateinit var listData: LoadData<OrderListEntity>

        private fun initRequest() {
            // Created on every onViewCreated, so a recreated view gets a new loader that is bound
            // to the new recyclerView.
            listData = LoadData<OrderListEntity>(Api.OrderList, this@ItemFragment)
            (listData)._setOnLoadingListener(SimpleRefreshListener(view!!.recyclerView, listData))
        }

        override fun __onFragmentFirstVisible() {
            // The status filter is sent only on the first time the fragment becomes visible, so
            // orderStatus must be set before then.
            listData.refreshDataForMap("order_status" to orderStatus)
        }

        private fun initView() {
            // The adapter gets both the activity and this fragment; results for request code 22
            // come back through the onActivityResult below.
            view!!.recyclerView.adapter = OrderAdapter(activity!!, this)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Calls _reLoadData(true) rather than _refreshData, unlike ItemFragment2, and keeps
            // the order_status value sent on first visibility.
            if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
                listData._reLoadData(true)
            }
        }

    }


    /**
     * Lists records from Api.OrderReturnIndex with no status filter. Its request code is 44, and
     * it refreshes with _refreshData.
     */
    class ItemFragment2 : BaseFragment() {


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
                = inflater.inflate(R.layout.fragment_list, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private lateinit var listData: LoadData<OrderListEntity>

        private fun initRequest() {
            listData = LoadData<OrderListEntity>(Api.OrderReturnIndex,this@ItemFragment2)
            (listData)._setOnLoadingListener(SimpleRefreshListener(view!!.recyclerView, listData))
        }

        /**
         * No parameters are sent, unlike ItemFragment's first load.
         */
        override fun __onFragmentFirstVisible() {
            listData._refreshData()
        }

        private fun initView() {
            // Each row is one OrderListEntity.X record. Every view that is shown conditionally is
            // set in both branches, because rows are recycled.
            view!!.recyclerView.adapter = object : BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_order_list_refund) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, refund: OrderListEntity.X) {
                    holder.getView<TextView>(R.id.tv_orderNo).text = "订单:${refund.order_sn}"
                    holder.getView<TextView>(R.id.tv_status).text = refund.re_type_str
                    holder.getView<TextView>(R.id.tv_refund).text = refund.re_statu_str//退款状态
                    // The goods list is rebuilt from refund.goods_list on every bind, so each row's
                    // child adapter matches its own order.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_order_goods_child, refund.goods_list) {
                        override fun bindViewHolder(holderView: _ViewHolder, position: Int, goods: OrderListEntity.Goods) {
                            holderView.getView<TextView>(R.id.tv_title).text = goods.goods_name
                            holderView.getView<TextView>(R.id.tv_price).text = "¥${goods.goods_price}"
                            holderView.getView<TextView>(R.id.tv_count).text = "×${goods.goods_number}"
                            holderView.getView<TextView>(R.id.tv_attr).text = goods.goods_attr
                            holderView.getView<ImageView>(R.id.iv_image).apply {
                                // The image view is passed both as the Glide lifecycle owner and
                                // as the target.
                                goods.goods_img.let { Glide.with(this).load(it).into(this) }
                            }
                            // Each goods row hides its own total.
                            holderView.getView<TextView>(R.id.tv_total_money).visibility = View.GONE
                            // The staff name goes only on the last goods row of the record. With
                            // three goods, itemCount is 3, so only position 2 shows it; other rows
                            // are cleared so that recycled text does not remain.
                            if (!refund.staff_name.isNullOrBlank() && position == itemCount - 1) {
                                holderView.getView<TextView>(R.id.tv_staffName).text = "店员:${refund.staff_name}"
                            } else {
                                holderView.getView<TextView>(R.id.tv_staffName).text = ""
                            }
                            // is_chain_goods "1" overrides trade_mode and always shows the same
                            // tag as trade modes "0" and "2".
                            if (refund.is_chain_goods == "1") {
                                holderView.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.icon_goods_tag_ybmy)
                                holderView.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                            } else {
                                // A null trade_mode is treated as empty, which matches no case, so
                                // the tag is hidden, as the view may be recycled.
                                when (refund.trade_mode ?: "") {
                                    "1" -> {
                                        holderView.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.icon_goods_tag_bsmy)
                                        holderView.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                                    }
                                    "0", "2" -> {
                                        holderView.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.icon_goods_tag_ybmy)
                                        holderView.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                                    }
                                    else -> holderView.getView<ImageView>(R.id.iv_tag).visibility = View.GONE
                                }
                            }
                            holderView.rootView.setOnClickListener {
                                // A tap on a goods row opens the same detail screen as a tap on
                                // the whole row, keyed by reorder_sn under "EXTRA-ID".
                                startActivityForResult(intentFor<OrderRefundDetailActivity>("EXTRA-ID" to refund.reorder_sn), 44)
                            }
                        }
                    }
                    // The logistics button shows only when up_shipping_no_status is exactly "0";
                    // any other value, null included, hides it.
                    if (refund.up_shipping_no_status == "0") {
                        holder.getView<View>(R.id.tv_logistics).visibility = View.VISIBLE
                        holder.getView<View>(R.id.tv_logistics).setOnClickListener {
                            // Uses request code 44 like the other launches here, so a RESULT_OK
                            // from the logistics screen also refreshes the list.
                            startActivityForResult(intentFor<OrderLogisticsActivity>("EXTRA-ID" to refund.reorder_sn), 44)
                        }
                    } else {
                        holder.getView<View>(R.id.tv_logistics).visibility = View.GONE
                    }
                    holder.rootView.setOnClickListener {
                        startActivityForResult(intentFor<OrderRefundDetailActivity>("EXTRA-ID" to refund.reorder_sn), 44)
                    }
                }

                override fun onBindEmptyViewHolder(holder: _ViewHolder?) {
                    // The holder can be null; the safe calls then skip setting the empty text.
                    holder?.getView<TextView>(R.id.tv_empty)?.text = "暂无订单"
                }
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Catches code 44 from all three launches in the adapter and reloads the whole list.
            if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
                listData._refreshData()
            }
        }

    }
}
