/*
 * Shows the detail screen for one activity. The activity ID from the intent drives a detail
 * request, and its result fills the title, dates, rules, rebate progress and join state.
 * initRequest builds three LoadData objects: the detail request starts at once, the goods request
 * starts only after the detail arrives, and the join request starts only when the user taps the
 * join button. A successful join reports RESULT_OK to the caller and closes the screen.
 */
package com.selsaza.bluebox.ui.active

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.graphics.drawable.GradientDrawable
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.active.ActiveDetailEntity
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_active_detail.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class ActiveDetailActivity : BaseActivity() {

    private lateinit var id : String
    private lateinit var joinData : LoadData<VoidEntity>
    private lateinit var goodsData : LoadData<RecommendEntity>
    /**
     * Picks which amount the progress view shows: 0 for separate_money, 1 for separate_money_get
     * and 2 for separate_money_real; any other value leaves those views as laid out.
     */
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_detail)
        // A missing "EXTRA-ID" extra makes !! throw, so this screen must be started with it;
        // "ASDA" falls back to 0 when absent.
        id = intent?.getStringExtra("EXTRA-ID")!!
        type = intent?.getIntExtra("ASDA",0)?:0

        initRequest()
    }

    private fun initRequest(){
        LoadData<ActiveDetailEntity>(Api.ActFanliInfo,this).apply {
            _setOnLoadingListener(object : LoadingHelper<ActiveDetailEntity>(layout_context,this){
                override fun __onComplete(request: HttpRequest, result: IHttpResult<ActiveDetailEntity>?) {
                    initData(result?.data?.info!!)
                }
            })
            _refreshData(id)
        }

        joinData = LoadData<VoidEntity>(Api.ActFanliJoin).apply {
            _setOnLoadingListener(object : SimpleRequestListener<VoidEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                    showToast(result.message)
                    // RESULT_OK tells the starting screen that the join went through before this
                    // one closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }

        goodsData = LoadData<RecommendEntity>(Api.ActFanliGoodsList,this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<RecommendEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<RecommendEntity>) {
                    GoodsAdapter(this@ActiveDetailActivity).also {
                        recyclerView.adapter = it
                        // A new adapter is made on each completed load and replaces the old one.
                        it._setItemToUpdate(result.data.list)
                    }
                }
            })
        }
    }

    private fun initData(data : ActiveDetailEntity.Info){
        // The goal is set first: a progress past the bar's max (100 at first) would be cut to it.
        progressBar.setMax(data.separate_money_goal.toDouble().toInt())
        when(type){
            0->{
                tv_confirm.text = "返利达成：${data.separate_money}元"
                tv_price.text = "${data.separate_money}元/${data.separate_money_goal}元"
                progressBar.setProgress(data.separate_money.toDouble().toInt())
            }
            1->{
                tv_confirm.text = "返利达成：${data.separate_money_get}元"
                tv_price.text = "${data.separate_money_get}元/${data.separate_money_goal}元"
                progressBar.setProgress(data.separate_money_get.toDouble().toInt())
            }
            2->{
                tv_confirm.text = "返利达成：${data.separate_money_real}元"
                tv_price.text = "${data.separate_money_real}元/${data.separate_money_goal}元"
                progressBar.setProgress(data.separate_money_real.toDouble().toInt())
            }
        }
        // With rule_type "2" each marker is leav times fanli, truncated, so leav "3" and fanli
        // "1.5" give 4; otherwise it is fanli alone, so "2.9" gives 2.
        if(data.rule_type == "2"){
            progressBar.setData(data.rule_config.map { (it.leav.toDouble() * it.fanli.toDouble()).toInt() }.toList())
        }else{
            progressBar.setData(data.rule_config.map { (it.fanli.toDouble()).toInt() }.toList())
        }

        // Only a joined user sees the remaining-time text; otherwise the confirm view becomes a
        // white rounded join button and the progress layout is hidden.
        if("1" == data.is_join){
            if(data.time_remaining.isNullOrBlank()){
                when(data.act_status){
                    "1"->{
                        // Elvis binds tighter than <, so a null or non-numeric time_remaining
                        // becomes 100 and shows nothing, while "5" gives 5 < 24 and shows the
                        // text.
                        if(data.time_remaining?.toIntOrNull()?:100 < 24){
                            tv_last.text = "剩余${data.time_remaining}小时"
                        }
                    }
                    else -> {}
                }

            }else{
                if(data.time_remaining?.toIntOrNull()?:100 < 24){
                    tv_last.text = "剩余${data.time_remaining}小时"
                }
            }
        }
        else{
            tv_confirm.text = "立即参加"
            tv_confirm.run {
                backgroundDrawable = GradientDrawable().apply { setCornerRadius(context.dip(5).toFloat());setColor(Color.WHITE) }
                textColor = Color.RED
                // Joining reuses the activity ID, and the result is handled in joinData's
                // listener.
                setOnClickListener { joinData._refreshData(this@ActiveDetailActivity.id) }
            }
            layout_progress.visibility = View.GONE
        }

        tv_name.text = data.title
        tv_date.text = "活动时间: ${data.start_time_str}-${data.end_time_str}"
        tv_rule.text = data.rule_config.joinToString("\n"){
            it.desc
        }
        // Three or more rules show the more view; tapping it lifts the rule text's line limit and
        // hides itself.
        if(data.rule_config.size >= 3){
            tv_more.visibility = View.VISIBLE
            tv_more.setOnClickListener {
                tv_rule.maxLines = Int.MAX_VALUE
                tv_more.visibility = View.GONE
            }
        }

        // Goods are fetched by the act_id from the detail, so this request waits for the detail to
        // load.
        goodsData._refreshData(data.act_id)
    }
}
