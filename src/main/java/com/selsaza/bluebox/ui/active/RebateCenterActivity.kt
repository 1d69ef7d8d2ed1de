/*
 * Shows a three-tab rebate list in a ViewPager, where each tab is an ItemFragment that picks its
 * request and row layout from its page index. Tab 0 loads Api.CheckoutList into RebateVEntity
 * rows. On refresh loads it also pushes fanli_total_money up to the host activity's total label.
 * Tabs 1 and 2 both load Api.ActFanliList, filtered by fanli_status "0" or "1", and bind
 * ActiveListEntity.X rows with progress bars. The fragment's onViewCreated installs the adapter in
 * initView before initRequest starts loading.
 */
package com.selsaza.bluebox.ui.active

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.active.ActiveListEntity
import com.selsaza.bluebox.entity.active.RebateVEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.CustomProgressView
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener

import kotlinx.android.synthetic.main.activity_rebate_center.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.support.v4.startActivity

///返利中心
class RebateCenterActivity:BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rebate_center)
        initView()
    }
    private fun initView(){
        // getItem builds a new ItemFragment for each position and sets its index to that position,
        // so position 0, 1 and 2 map to the three titles below.
        viewPager.adapter=object:FragmentPagerAdapter(supportFragmentManager){
            val titles= arrayOf("总明细","待返利","已返利")
            override fun getItem(position: Int): Fragment {
                return ItemFragment().apply { index=position }
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

        }
        // With three pages and a limit of 3, the pager keeps every page attached. All three
        // fragments are therefore created, and each sends its own request when the screen opens.
        viewPager.offscreenPageLimit=3
        tabLayout.setupWithViewPager(viewPager)
    }
    /**
     * Called from tab 0's listener after a refresh load; for example "12.50" is shown as "¥12.50".
     */
    fun initData(fanli_total_money:String){
        tv_total.text="¥$fanli_total_money"
    }
    class ItemFragment:BaseFragment(){
        /**
         * The index is kept in the fragment arguments under EXTRA_DATA, so it survives fragment
         * recreation. When no arguments are set, it reads as 0 and the fragment behaves as tab 0.
         */
        var index: Int
            get() = arguments?.getInt(EXTRA_DATA) ?: 0
            set(value) { arguments = Bundle().apply { putInt(EXTRA_DATA, value) } }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list,container,false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        /**
         * Index 0 uses the checkout endpoint. Indexes 1 and 2 use the same endpoint and differ
         * only in the fanli_status value sent. Any other index sends no request.
         */
        private fun initRequest() {
            when(index){
                0->{
                    val loadData=LoadData<RebateVEntity>(Api.CheckoutList,this)
                    loadData._setOnLoadingListener(object :SimpleRefreshListener<Api,RebateVEntity>(recyclerView,loadData){
                        override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<RebateVEntity>) {
                            super.onLoadComplete(api, request, result)
                            // Only refresh results update the total; later loads leave it alone.
                            // The cast requires this fragment to be hosted by
                            // RebateCenterActivity.
                            if (request.isRefresh){
                                (activity as RebateCenterActivity).initData(result.data.fanli_total_money)
                            }
                        }
                    })
                    loadData._refreshData()
                }
                1->{
                    val loadData=LoadData<ActiveListEntity>(Api.ActFanliList,this)
                    loadData._setOnLoadingListener(SimpleRefreshListener<Api,ActiveListEntity>(recyclerView,loadData))
                    loadData.refreshDataForMap("fanli_status" to "0")
                }
                2->{
                    val loadData=LoadData<ActiveListEntity>(Api.ActFanliList,this)
                    loadData._setOnLoadingListener(SimpleRefreshListener<Api,ActiveListEntity>(recyclerView,loadData))
                    loadData.refreshDataForMap("fanli_status" to "1")
                }
            }
        }

        private fun initView() {
            if (index==0){
                // Tab 0 rows use item_rebate and open the detail screen with act_id.
                recyclerView.adapter= object :BaseRecyclerAdapter<RebateVEntity.Item>(R.layout.item_rebate){
                    override fun bindViewHolder(holder: _ViewHolder, pos: Int, record: RebateVEntity.Item) {
                        holder.getView<TextView>(R.id.tv_title).text=record.title
                        // Shows the period as "start~end", for example "01-01~01-31".
                        holder.getView<TextView>(R.id.tv_date).text="${record.start_time_str}~${record.end_time_str}"
                        holder.getView<TextView>(R.id.tv_price).text="+${record.user_money}"
                        holder.getView<TextView>(R.id.tv_no).text=record.checkout_no
                        // tv_month shows the month only when change_time_str contains "-".
                        if (record.change_time_str.contains("-")) {
                            holder.getView<TextView>(R.id.tv_month).text = record.start_month_str
                        } else holder.getView<TextView>(R.id.tv_month).text = ""
                        holder.rootView.setOnClickListener {
                            // Tab 0 always passes 2 as "ASDA", while tabs 1 and 2 pass their own
                            // index.
                            startActivity<ActiveDetailActivity>("EXTRA-ID" to record.act_id,"ASDA" to 2)
                        }
                    }

                }
            }else {
                // Tabs 1 and 2 share one row layout and branch on index inside the binding.
                recyclerView.adapter = object : BaseRecyclerAdapter<ActiveListEntity.X>(R.layout.item_rebate_progress) {
                    override fun bindViewHolder(holder: _ViewHolder, pos: Int, active: ActiveListEntity.X) {
                        holder.getView<TextView>(R.id.tv_type).text = active.title
                        holder.getView<TextView>(R.id.tv_date).text = "${active.start_at_str}-${active.end_at_str}"
                        // Tab 1 measures separate_money against the goal, and tab 2 measures
                        // separate_money_real.
                        if (index == 1) {
                            holder.getView<TextView>(R.id.tv_price).text = "${active.separate_money}元/${active.separate_money_goal}元"
                            // The money strings are parsed as Double and truncated, so "99.9"
                            // becomes 99. A non-numeric string throws NumberFormatException.
                            holder.getView<ProgressBar>(R.id.progressBar).max=active.separate_money_goal.toDouble().toInt()
                            holder.getView<ProgressBar>(R.id.progressBar).progress=active.separate_money.toDouble().toInt()
                        } else {
                            holder.getView<TextView>(R.id.tv_price).text = "${active.separate_money_real}元/${active.separate_money_goal}元"
                            holder.getView<ProgressBar>(R.id.progressBar).max=active.separate_money_goal.toDouble().toInt()
                            holder.getView<ProgressBar>(R.id.progressBar).progress=active.separate_money_real.toDouble().toInt()
                        }
                        // The same progressBar id is used both as ProgressBar and as
                        // CustomProgressView, so the layout's view must be usable as both. For
                        // rule_type 2 each marker is leav*fanli truncated; for example leav "3"
                        // and fanli "1.5" give 4. Otherwise each marker is fanli truncated.
                        if (active.rule_type==2){
                            (holder.getView<CustomProgressView>(R.id.progressBar)).setData(active.rule_config.map { (it.leav.toDouble()*it.fanli.toDouble()).toInt() }.toList())
                        }else{
                            (holder.getView<CustomProgressView>(R.id.progressBar)).setData(active.rule_config.map { it.fanli.toDouble().toInt() }.toList())
                        }
                        // Tab 1 shows the amount already rebated and hides the confirm button. Tab
                        // 2 shows the button and hides that amount.
                        if(index==1) {
                            holder.getView<TextView>(R.id.tv_fanli).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_fanli).text="已返利金额:${active.separate_money_real}元"
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                        }else {
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_fanli).visibility = View.GONE
                        }
                        // The title comes from the last rule_config entry. An empty list gives an
                        // empty title.
                        val config=active.rule_config.lastOrNull()
                        holder.getView<TextView>(R.id.tv_title).text=config?.desc ?:""
                        // Rows are recycled, so every branch resets both the enabled state and the
                        // text. Status "2" disables the button; "0" and any other value enable it
                        // with the same label.
                        when(active.fanli_status){
                            "2"->{
                                holder.getView<TextView>(R.id.tv_confirm).isEnabled=false
                                holder.getView<TextView>(R.id.tv_confirm).text="未达标"
                            }
                            "0"->{
                                holder.getView<TextView>(R.id.tv_confirm).isEnabled=true
                                holder.getView<TextView>(R.id.tv_confirm).text="查看返利"
                            }
                            else->{
                                holder.getView<TextView>(R.id.tv_confirm).isEnabled=true
                                holder.getView<TextView>(R.id.tv_confirm).text="查看返利"
                            }
                        }
                        // The status label shows the server-supplied fanli_status_str as-is,
                        // separate from the button state chosen above.
                        holder.getView<TextView>(R.id.tv_status).text=active.fanli_status_str
                        holder.rootView.setOnClickListener {
                            // Opens the detail screen with the activity id and the current tab
                            // index, 1 or 2.
                            startActivity<ActiveDetailActivity>("EXTRA-ID" to active.id,"ASDA" to index)
                        }
                    }
                }
            }
        }


    }
}
