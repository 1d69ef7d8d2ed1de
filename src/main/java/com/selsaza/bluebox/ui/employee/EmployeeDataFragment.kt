/*
 * Shows a list of per-staff sales figures that can be filtered by year and optional month. A
 * LoadData loader fetches Api.EmployeeDataList, and the RecyclerView adapter binds each row. The
 * fields sel_year and sel_month hold the filter state. The picker callback sets them, the search
 * button clears them, and refreshData sends whatever they hold to the loader. initRequest must
 * assign listData before anything calls refreshData.
 */
package com.selsaza.bluebox.ui.employee

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.employee.EmployeeDataListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.fragment_employee_data.*
import org.jetbrains.anko.support.v4.startActivity

class EmployeeDataFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned only in initRequest. Any refreshData call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listData: LoadData<EmployeeDataListEntity>

    /** 时间选择 */
    var sel_year: String? = null
    /**
     * Null means the whole selected year. When both fields are null, no date filter values are
     * passed to the loader.
     */
    var sel_month: String? = null
    /**
     * Built on first tap. The year wheel runs from the current year down to 2019, newest first, so
     * index 0 of options1 is always the current year.
     */
    private val timePickerDialog: OptionsPickerView<String> by lazy {
        val list1 = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) downTo 2019).map { it.toString() }
        val list2 = mutableListOf<String>(
            "全年", "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"
        )

        val time = OptionsPickerBuilder(
            activity
        ) { options1, option2, options3, v ->
            sel_year = list1[options1]
            // Index 0 is "全年" (whole year), so it clears the month. Every other index equals its
            // month number because list2 is 1-based after that entry. For example, option2 = 3
            // gives sel_month "3" and a label such as "2019年-3月".
            if (option2 == 0) {
                sel_month = null
                tv_date.text = "${sel_year}年"
            } else {
                sel_month = option2.toString()
                tv_date.text = "${sel_year}年-${sel_month}月"
            }
            refreshData()
        }.build<String>()
        // With no third list, the picker shows two wheels. Their indices arrive as options1 and
        // option2 in the callback above.
        time.setNPicker(list1, list2, null)
        return@lazy time
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_employee_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // This assigns listData, which refreshData reads.
        initRequest()
    }


    private fun initView() {
        tv_date.setOnClickListener(this)
        tv_search.setOnClickListener(this)

        recyclerView.adapter = object : BaseRecyclerAdapter<EmployeeDataListEntity.X>(R.layout.item_list_employee) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EmployeeDataListEntity.X) {
                holder.getView<TextView>(R.id.tv_name).text = item.staff_name
                holder.getView<TextView>(R.id.tv_count).text = item.total_sales_num
                holder.getView<TextView>(R.id.tv_orderCount).text = item.order_count
                holder.getView<TextView>(R.id.tv_price).text = item.total_sales_amount
                holder.rootView.setOnClickListener {
                    // Opens the detail screen with this row's staff_id under the "EXTRA-ID" key.
                    startActivity<EmployeeInfoActivity>("EXTRA-ID" to item.staff_id)
                }
            }
        }
    }


    private fun initRequest() {
        listData = LoadData(Api.EmployeeDataList, this)
        listData._setOnLoadingListener(SimpleRefreshListener(recyclerView, listData))
    }

    /**
     * The first load waits until the fragment is first visible. It uses the current filter, which
     * starts as null year and month.
     */
    override fun __onFragmentFirstVisible() {
        refreshData()
    }

    fun refreshData() {
        listData._refreshData(sel_year, sel_month)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_date -> {
                timePickerDialog.show()
            }
            R.id.tv_search -> {
                // Clears both filter values so the reload uses no date filter. tv_date keeps its
                // last label.
                sel_year = null
                sel_month = null
                refreshData()
            }
        }
    }


}
