/*
 * Shows the bank account details passed in the launching intent and, once the user confirms,
 * submits an offline payment request for the order. onCreate reads both extras, fills the text
 * views, then builds the request and its success listener. A submit click only fires that prepared
 * request, so initRequest must run before any click is handled. On success the screen opens the
 * order list and closes itself with RESULT_OK.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.order.ChainBankInfo
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class OrderOffLineActivity : BaseActivity() {

    private lateinit var chainBankInfo: ChainBankInfo
    private lateinit var orderSn: String
    private lateinit var offlinePayData: LoadData<VoidEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_offline)
        // Both extras are required: a missing order id fails at the !! and a missing or mismatched
        // bank extra fails the cast, so onCreate throws before any view is filled.
        orderSn = intent?.getStringExtra("EXTRA-ID")!!
        chainBankInfo = intent?.getSerializableExtra("data") as ChainBankInfo
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account).text = chainBankInfo.bank_account_name
        findViewById<TextView>(R.id.tv_bankNo).text = chainBankInfo.bank_no
        findViewById<TextView>(R.id.tv_bankOpen).text = chainBankInfo.bank_open
    }

    private fun initRequest() {
        offlinePayData = LoadData(Api.OfflinePayApply, this)
        // When the request completes, the server message is shown, the order list is opened and
        // RESULT_OK is set before finishing, so the caller can react.
        offlinePayData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                showToast(result.message)
                startActivity<OrderListActivity>()
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> alert {
                message = "确认线下打款么？"
                positiveButton(android.R.string.ok) {
                    // Only the positive button sends the request, with the order number as
                    // order_sn; cancel just dismisses the dialog.
                    offlinePayData.refreshDataForMap("order_sn" to orderSn)
                }
                negativeButton(android.R.string.cancel) {

                }
            }.show()
        }
    }

}
