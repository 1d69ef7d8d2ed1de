/*
 * Shows a data-analysis dashboard: one request fills a summary (purchase record count, the
 * top-ranked goods, the top buyer) and another plots a line chart of trend values. The summary
 * goes through LoadData with a LoadingHelper over layout_content, whose completion calls initView
 * to fill the views, wire the click listeners and style the chart. Trend data comes from the
 * RequestData delegate, whose callback hands the result to initData. The tab and year clicks
 * re-request that trend with a type code and the `year` property: 1 with no year, 2 or 3 with the
 * chosen year.
 */
package com.selsaza.bluebox.ui.data

import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.momtime.store.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.data.DataAnalysisTrendEntity
import com.selsaza.bluebox.entity.data.DataHomeEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.util.RequestData
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_data_home.*
import org.jetbrains.anko.startActivity

class DataHomeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built only when first shown, and the boolean array limits the picker to the year column. A
     * picked date becomes a four-digit year, which updates the label and re-requests the trend:
     * type 2 if the month tab is selected, type 3 in any other state.
     */
    private val timePickerDialog: TimePickerView by lazy {
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            year = SimpleDateFormat("yyyy", Locale.CHINESE).format(date)
            tv_year.text = "选择年份  ${year}年"
            if (tv_saleMonth.isSelected) data._refreshData(2, year)
            else data._refreshData(3, year)
        }).setType(booleanArrayOf(true, false, false, false, false, false)).build()
    }

    /**
     * The callback reads result.data.info with a non-null assertion, so a response without info
     * throws instead of leaving the chart empty.
     */
    private val data by RequestData<DataAnalysisTrendEntity>(Api.DataAnalysisTrend, { result -> initData(result.data.info!!) })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.selsaza.bluebox.R.layout.activity_data_home)
        // Runs after setContentView because initRequest and its callbacks touch synthetic views
        // such as layout_content and tv_saleTotal.
        initRequest()
    }

    private fun initRequest() {
        // This local `data` shadows the delegated trend property, which is why the trend request
        // below is written as this.data.
        val data = LoadData<DataHomeEntity>(Api.DataAnalysis, this)
        data._setOnLoadingListener(object : LoadingHelper<DataHomeEntity>(layout_content, data) {
            override fun __onComplete(request: HttpRequest?, response: IHttpResult<DataHomeEntity>?) {
                val info = response?.data?.info
                // A null info throws here, since only the response and data steps are null-safe.
                initView(info!!)
            }
        })
        data._refreshData()
        // The first trend load uses type 1 with no year, which matches the total tab being marked
        // selected on the next line.
        this.data._refreshData(1, null)
        tv_saleTotal.isSelected = true
    }

    private fun initView(info: DataHomeEntity.Info) {
        tv_history.text = "${info.buy_record_num}条"
        tv_history.setOnClickListener(this)
        fun getBuyRankFirstDate() {
            info.buy_rank_first?.also { buyRank ->
                Glide.with(iv_image).load(buyRank.goods_img).into(iv_image)
                tv_name.text = buyRank.goods_name
                tv_price.text = "¥${buyRank.market_price}"
            }
        }
        getBuyRankFirstDate()
        fun getBuyPowerFirstDate() {
            info.buy_power_first?.also { buyPower ->
                Glide.with(iv_header).load(buyPower.avatar).into(iv_header)
                tv_client.text = buyPower.nickname
            }
        }
        getBuyPowerFirstDate()
        // Shows the current year, the same value `year` starts with, so the label and the
        // requested year agree until the picker is used.
        tv_year.text = "选择年份  ${SimpleDateFormat("yyyy").format(Date())}年"
        tv_date.text = "截至日期:${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())}"
        tv_buyRankMore.setOnClickListener(this)
        tv_rankMore.setOnClickListener(this)
        tv_saleTotal.setOnClickListener(this)
        tv_saleMonth.setOnClickListener(this)
        tv_earnings.setOnClickListener(this)
        tv_year.setOnClickListener(this)
        // The earnings tab appears only when UserInfoManager.isBoss holds, so only those users can
        // trigger the type 3 request from the tab.
        if (UserInfoManager.isBoss) tv_earnings.visibility = View.VISIBLE
        else tv_earnings.visibility = View.GONE
        chart.xAxis.let {
            it.position = XAxis.XAxisPosition.BOTTOM//x轴在底部
            it.setDrawGridLines(false)  //设置x轴网格线为false
            it.setDrawAxisLine(false)
        }
        // A 1,1 scale is the identity matrix, so the refresh below resets the viewport to no zoom
        // before the chart draws.
        val m = Matrix()
        m.postScale(1f, 1f)//两个参数分别是x,y轴的缩放比例
        chart.viewPortHandler.refresh(m, chart, false)//将图表动画显示之前进行缩放
        chart.axisLeft.let {  //设置y轴
            it.spaceTop = 15f   //最高点据最大值的距离
            it.textColor = Color.BLACK
        }
        chart.axisRight.isEnabled = false  // 不显示右边Y轴
        chart.legend.isEnabled = false  // 不显示Lengend (标注)
        chart.description.text = "单位(元)"
        chart.setDrawGridBackground(false)  //不绘制表格背景
        chart.setTouchEnabled(true) // 设置是否可以触摸
        chart.setPinchZoom(false)   //若设置为true，则图表拖拽和缩放同时按x轴和y轴。若设置为false，则拖拽和缩放分别按轴。
        chart.setScaleEnabled(false)    //设置是否可以缩放图表。
        chart.setHighlightPerTapEnabled(false)//设置点击图标什么都不显示
        chart.setHighlightPerDragEnabled(false)//设置拖曳图表什么都不显示
        chart.description.isEnabled = false
    }

    /**
     * Each tab click sends a trend request and selects only its own view, so exactly one of the
     * three tabs stays highlighted. The year row is shown only for the month and earnings tabs,
     * because only those requests carry a year.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // DataActivity gets an int under "data": 0 for history, 2 for buy rank, 1 for rank.
            R.id.tv_history -> startActivity<DataActivity>("data" to 0)
            R.id.tv_buyRankMore -> startActivity<DataActivity>("data" to 2)
            R.id.tv_rankMore -> startActivity<DataActivity>("data" to 1)
            R.id.tv_saleTotal -> {
                data._refreshData(1, null)
                tv_saleTotal.isSelected = true
                tv_saleMonth.isSelected = false
                tv_earnings.isSelected = false
                tv_year.visibility = View.GONE
            }
            R.id.tv_saleMonth -> {
                data._refreshData(2, year)
                tv_saleTotal.isSelected = false
                tv_saleMonth.isSelected = true
                tv_earnings.isSelected = false
                tv_year.visibility = View.VISIBLE
            }
            R.id.tv_earnings -> {
                data._refreshData(3, year)
                tv_saleTotal.isSelected = false
                tv_saleMonth.isSelected = false
                tv_earnings.isSelected = true
                tv_year.visibility = View.VISIBLE
            }
            R.id.tv_year -> {
                timePickerDialog.show()
            }
        }


    }

    /**
     * The year tv_year shows: the current one until another is picked in the dialog.
     */
    internal var year: String? = SimpleDateFormat("yyyy").format(Date())
    /**
     * Each trend element becomes a point whose x is its list index and whose y is total_num, so
     * three elements plot at x = 0, 1, 2. Every call replaces the chart data with this one blue
     * dataset and replays a 700 ms vertical animation.
     */
    private fun initData(item: DataAnalysisTrendEntity.Item) {
        tv_total.text = "累计:${item.total_num}"
        val values = mutableListOf<Entry>()
        item.trend_total_data.forEachIndexed { index, data -> values.add(Entry(index.toFloat(), data.total_num.toFloat())) }
        chart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The axis value is truncated back to a list index, so a label at x = 1.0 reads
                // trend_total_data[1].created_date.
                return "${item.trend_total_data[value.toInt()].created_date}"
            }
        }
        val lineDataSet = LineDataSet(values, "")//用y轴的集合来设置参数
        lineDataSet.setColors(Color.BLUE)
        chart.data = LineData(mutableListOf<ILineDataSet>(lineDataSet))
        chart.animateY(700)
    }

}
