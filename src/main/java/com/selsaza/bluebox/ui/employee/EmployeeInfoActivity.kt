/*
 * Shows one employee's details, fetched by the id passed in the "EXTRA-ID" extra, and lets the
 * user toggle the employee's status, change the add-on price or open EmployeeGoodsActivity.
 * onCreate reads the id, and initRequest starts the info load; on completion, initView fills the
 * text views and wires the click handlers. The status toggle and the price change each send their
 * own request, and a successful price change reloads the info with the same id so the screen shows
 * the new value.
 */
package com.selsaza.bluebox.ui.employee

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.employee.EmployeeChangeEntity
import com.selsaza.bluebox.entity.employee.EmployeeInfoEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.util.RequestData
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.AlertInputRatioDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.startActivityForResult

class EmployeeInfoActivity : BaseActivity() {

    /**
     * On success the switch is flipped locally instead of reloading the info, and RESULT_OK tells
     * the calling screen that a status changed.
     */
    private val modifyStatusData by RequestData<VoidEntity>(Api.ModifyStaffStatus) {
        setResult(Activity.RESULT_OK)
        val checkbox = findViewById<Switch>(R.id.checkbox)
        checkbox.isChecked = !checkbox.isChecked
    }

    /**
     * Reloading through loadData runs initView again; setting a click listener replaces the
     * previous one, so the handlers are not stacked.
     */
    internal val changeData by RequestData<EmployeeChangeEntity>(Api.ChangePriceV2) {
        loadData._loadData(id)
    }


    private lateinit var loadData: LoadData<EmployeeInfoEntity>

    private lateinit var id:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_info)

        // Every request needs this id, so a missing extra makes onCreate throw rather than
        // continue.
        id = intent?.getStringExtra("EXTRA-ID")?:throw NullPointerException()
        initRequest()
    }

    private fun initRequest(){
        loadData = LoadData(Api.EmployeeInfo)
        loadData._setOnLoadingListener(object : LoadingHelper<EmployeeInfoEntity>(findViewById<ScrollView>(R.id.layout_content),loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<EmployeeInfoEntity>) {
                // The loaded info may be null; initView handles that case.
                initView(result.data.info)
            }
        })
        loadData._loadData(id)
    }

    private fun initView(info:EmployeeInfoEntity.Info?) {
        // When info is null the text views keep their layout values, but the click handlers below
        // are still installed.
        if (null != info) {
            findViewById<TextView>(R.id.tv_storeCode).text = info.dealers_id ?: ""
            findViewById<TextView>(R.id.tv_name).text = info.staff_name ?: ""
            findViewById<TextView>(R.id.tv_account).text = info.staff_tel ?: ""
            findViewById<TextView>(R.id.tv_pwd).text = info.default_pass ?: ""
            findViewById<TextView>(R.id.tv_orderCount).text = info.order_count ?: ""
            findViewById<TextView>(R.id.tv_clientCount).text = info.user_count ?: ""

            findViewById<TextView>(R.id.tv_rank).text = info.top ?: ""
            findViewById<TextView>(R.id.tv_min).text = info.add_price ?: ""
            findViewById<TextView>(R.id.tv_total).text = info.total_earning ?: ""

            val checkbox = findViewById<Switch>(R.id.checkbox)
            // Only "1" shows the switch on; any other value, including null, shows it off.
            checkbox.isChecked = ("1" == info.staff_statu)
        }
        findViewById<LinearLayout>(R.id.layout_switch).setOnClickListener {
            // Sends the opposite of the switch's current state: checked sends "0" and unchecked
            // sends "1". The switch itself changes only in modifyStatusData's success block.
            modifyStatusData._loadData(id, if (findViewById<Switch>(R.id.checkbox).isChecked) "0" else "1")
        }
        findViewById<LinearLayout>(R.id.layout_min).setOnClickListener {
            // 修改增值金
            AlertInputRatioDialog(context = it.context).show { priceRatio ->
                changeData.refreshDataForMap(
                        "type" to "1",    // 接口参数1=增值金
                        "staff_id" to id,
                        "add_price" to priceRatio
                )
            }
        }

        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            startActivityForResult<EmployeeGoodsActivity>(11, "EXTRA-ID" to id)
        }
    }
}
