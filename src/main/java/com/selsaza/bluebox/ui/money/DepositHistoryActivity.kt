/*
 * Shows withdrawal records split over four pager tabs and opens on the tab passed in the "data"
 * extra. initView(tab) gives the ViewPager a FragmentPagerAdapter whose getItem makes one
 * ItemFragment per position and stores that position as its index. The TabLayout takes its titles
 * from getPageTitle. Each ItemFragment inflates a list, installs its adapter and builds a LoadData
 * on Api.AccountList, but asks for data only in __onFragmentFirstVisible, sending index + 1. The
 * same index decides in the binder whether the tv_cause line appears and what it says.
 */
package com.selsaza.bluebox.ui.money

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.money.HistoryEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.activity_deposit_history.*
import kotlinx.android.synthetic.main.fragment_list.view.*

class DepositHistoryActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit_history)

        // A missing extra gives 0, which opens the first tab.
        initView(intent?.getIntExtra("data", 0) ?: 0)

    }

    // index is the pager position, 0 to 3, set in getItem. It selects the request value and how
    // the cause line is shown. It is kept in the arguments, so a restored fragment keeps it.
    class ItemFragment : BaseFragment() {
        var index: Int
            get() = arguments?.getInt(EXTRA_DATA) ?: 0
            set(value) { arguments = Bundle().apply { putInt(EXTRA_DATA, value) } }
        /**
         * Assigned in onViewCreated and read in __onFragmentFirstVisible, so that callback must
         * come after the view is created, or the lateinit access throws.
         */
        lateinit var listData: LoadData<HistoryEntity>
        lateinit var adapter: _BaseRecyclerAdapter<HistoryEntity.Info>
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initRequest() {
            listData = LoadData(Api.AccountList, this)
            // view!! holds here because this runs from onViewCreated, after onCreateView has
            // returned the inflated layout.
            listData._setOnLoadingListener(SimpleRefreshListener(view!!.recyclerView, listData))
        }

        override fun __onFragmentFirstVisible() {
            // Tab positions 0 to 3 become request values 1 to 4. For example, the third tab,
            // position 2, sends 3.
            listData._refreshData(index + 1)
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<HistoryEntity.Info>(R.layout.item_history) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: HistoryEntity.Info) {
                    holder.getView<TextView>(R.id.tv_title).text = "提现单号:${item.pay_no}"
                    holder.getView<TextView>(R.id.tv_date).text = item.op_time_str
                    holder.getView<TextView>(R.id.tv_price).text = "${item.amount.toString()}"
                    holder.getView<TextView>(R.id.tv_income).text = "到账金额:${item.income_amount}"
                    holder.getView<TextView>(R.id.tv_tax).text = "个人所得税:${item.tax_amount}"
                    // Every branch sets the visibility of tv_cause, so a recycled row never keeps
                    // a cause line left from a row bound in another case.
                    when (index) {
                        2 -> {
                            // On position 2 the line shows only when status equals the string "5".
                            if (item.status == "5") {
                                holder.getView<TextView>(R.id.tv_cause).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_cause).text =
                                    "打款失败，我们正在发起下一次打款，请耐心等待"
                            } else
                                holder.getView<TextView>(R.id.tv_cause).visibility = View.GONE

                        }
                        3 -> {
                            holder.getView<TextView>(R.id.tv_cause).visibility = View.VISIBLE
                            // paid_note is preferred, and admin_note is used only when paid_note
                            // is null.
                            holder.getView<TextView>(R.id.tv_cause).text =
                                "失败原因:${item.paid_note ?: item.admin_note}"
                        }
                        else -> {

                            holder.getView<TextView>(R.id.tv_cause).visibility = View.GONE
                        }
                    }
                }

            }
            view!!.recyclerView.adapter = adapter
        }
    }

    private fun initView(tab: Int) {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = arrayOf("提现成功", "提现审核中", "打款中", "提现失败")
            override fun getItem(position: Int): Fragment {
                // The index setter puts the position into the fragment's arguments right after
                // construction, before the fragment is attached, so a restored fragment gets it
                // back.
                return ItemFragment().apply { index = position }
            }

            // Four titles give four pages, and getItem and getPageTitle share the same positions.
            override fun getCount(): Int = titles.size

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        tabLayout.setupWithViewPager(viewPager)
        // The tab is selected after setupWithViewPager, so the TabLayout follows the pager to it.
        viewPager.currentItem = tab
    }
}
