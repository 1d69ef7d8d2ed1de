/*
 * Lets the user pay an order through one of several channels, and on confirmed payment sets
 * RESULT_OK on the host activity and finishes it. setOrderSn stores the order and shows only the
 * channels that the PaymentListEntity allows. Tapping an online channel asks Api.GetPayParam for
 * pay data, and the reply is sent to the UnifyPay plugin or to UPPayAssistEx according to the
 * payment_method it was requested with. The outcome comes back either through the plugin's
 * onResult callback or through checkPayStatus, which the host calls to query Api.OrderStatus.
 * payType carries the last answered method from the pay-data reply to checkPayStatus.
 */
package com.selsaza.bluebox.widget

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.chinaums.pppay.unify.UnifyPayListener
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.unionpay.UPPayAssistEx
import com.selsaza.bluebox.R
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.order.ChainBankInfo
import com.selsaza.bluebox.entity.order.PayParamEntity
import com.selsaza.bluebox.entity.order.PayStatusEntity
import com.selsaza.bluebox.entity.order.PaymentListEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.order.OrderListActivity
import com.selsaza.bluebox.ui.order.OrderOffLineActivity
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONException
import org.json.JSONObject

class PayDialog(activity: FragmentActivity) : _BaseDialog(activity, R.style.dialog_show), View.OnClickListener, UnifyPayListener {
    /**
     * Null until setOrderSn runs; every pay-data request, the offline screen and the status query
     * send this value.
     */
    private var orderSn: String? = null
    /**
     * Set when a pay-data reply arrives, not when a row is tapped, so checkPayStatus queries only
     * after Alipay or UnionPay parameters have actually come back.
     */
    private var payType: String? = null
    /**
     * Handed unchanged to OrderOffLineActivity when the offline row is tapped.
     */
    private var chainBankInfo: ChainBankInfo? = null
    private var is_chain_special_area: String? = null
    /**
     * All three loaders are assigned in init, so they are ready before any click or checkPayStatus
     * call can reach them.
     */
    private lateinit var payData: LoadData<PayParamEntity>
    private lateinit var statusData: LoadData<PayStatusEntity>
    private lateinit var offlinePayData: LoadData<VoidEntity>


    init {
        setContentView(R.layout.dialog_pay)
        val close = findViewById<TextView>(R.id.tv_close)
        close.setOnClickListener(this)

        val alipay = findViewById<LinearLayout>(R.id.layout_alipay)
        alipay.setOnClickListener(this)

        val wxpay = findViewById<LinearLayout>(R.id.layout_wxpay)
        wxpay.setOnClickListener(this)

        val umspay = findViewById<LinearLayout>(R.id.layout_yinlian)
        umspay.setOnClickListener(this)

        val layoutInline = findViewById<LinearLayout>(R.id.layout_inline)
        layoutInline.setOnClickListener(this)

        // Registers this dialog with the plugin instance so that requests sent by payWX and
        // payAliPay report back through onResult.
        UnifyPayPlugin.getInstance(activity).setListener(this)

        statusData = LoadData<PayStatusEntity>(Api.OrderStatus, activity)
        statusData._setOnLoadingListener(object : SimpleRequestListener<PayStatusEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PayStatusEntity>) {

                // Only pay_status "1" closes anything. Any other status leaves the dialog and
                // activity as they are and says the order is not paid.
                if (result.data.info?.pay_status == "1") {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show()
                    dismiss()
                    // The result is set before finish so that the calling screen receives
                    // RESULT_OK.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else Toast.makeText(activity, "订单未支付", Toast.LENGTH_SHORT).show()
            }
        })

        offlinePayData = LoadData<VoidEntity>(Api.OfflinePayApply, activity)
        offlinePayData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                Toast.makeText(activity, "订单创建成功", Toast.LENGTH_SHORT).show()
                dismiss()
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
                // The order list is started after the host finishes, so the user lands on it
                // instead of returning to the payment screen.
                activity.startActivity<OrderListActivity>("data" to 0)
            }
        })

        payData = LoadData<PayParamEntity>(Api.GetPayParam, activity)
        payData._setOnLoadingListener(object : SimpleRequestListener<PayParamEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<PayParamEntity>) {
                // Element 0 is the map built in onClick, so reading payment_method back from it
                // routes each reply to the SDK of the channel it was requested for; an unknown
                // method matches no branch and starts nothing, though payType is still
                // overwritten.
                val param = request.requestParam[0] as Map<String, String>
                payType = param["payment_method"] ?: ""
                when (param["payment_method"] ?: "") {
                    "aliPayApp" -> payAliPay(result.data.pay_data)
                    "weChatApp" -> payWX(result.data.pay_data)
                    "uac" -> payUMSPay(result.data.pay_data)
                }
            }
        })
    }

    /**
     * Each channel row is shown only when its flag is true; for example, yl_wx_app false and
     * offline_remit true hide the WeChat row and show the offline row. Call this before any row
     * can be tapped, or orderSn is still null.
     */
    fun setOrderSn(orderSn: String, paymentList: PaymentListEntity, chainBankInfo: ChainBankInfo, is_chain_special_area: String?) {
        this.orderSn = orderSn
        this.chainBankInfo = chainBankInfo
        this.is_chain_special_area = is_chain_special_area
        if (paymentList.yl_alipay_app) {
            findViewById<LinearLayout>(R.id.layout_alipay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_alipay).visibility = View.GONE
        }
        if (paymentList.yl_wx_app) {
            findViewById<LinearLayout>(R.id.layout_wxpay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_wxpay).visibility = View.GONE
        }
        if (paymentList.yl_uac_app) {
            findViewById<LinearLayout>(R.id.layout_yinlian).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_yinlian).visibility = View.GONE
        }
        if (paymentList.offline_remit) {
            findViewById<LinearLayout>(R.id.layout_inline).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_inline).visibility = View.GONE
        }
    }

    /**
     * An Alipay or UnionPay attempt triggers a server status query when the host resumes. WeChat
     * relies on onResult, offline on its own screen.
     */
    fun checkPayStatus() {
        if ("aliPayApp" == payType || "uac" == payType) {
            statusData.refreshDataForMap("order_sn" to orderSn)
        }
    }

    /**
     * The three online rows share payData and differ only in payment_method. The offline row skips
     * the server and opens OrderOffLineActivity from the host with request code 4242, so its
     * result reaches the host's onActivityResult.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_close -> dismiss()
            R.id.layout_alipay -> payData.refreshDataForMap("order_sn" to orderSn, "platform" to "android", "payment_method" to "aliPayApp")
            R.id.layout_wxpay -> payData.refreshDataForMap("order_sn" to orderSn, "platform" to "android", "payment_method" to "weChatApp")
            R.id.layout_yinlian -> payData.refreshDataForMap("order_sn" to orderSn, "platform" to "android", "payment_method" to "uac")
            R.id.layout_inline -> activity.startActivityForResult<OrderOffLineActivity>(4242,
                    "EXTRA-ID" to orderSn,
                    "data" to chainBankInfo
            )
        }
    }

    /**
     * Identical to payAliPay except for the channel code; the server's pay_data is passed on
     * unchanged, and the outcome arrives in onResult.
     */
    private fun payWX(parms: String) {
        val request = UnifyPayRequest()
        request.payChannel = "01"
        request.payData = parms
        UnifyPayPlugin.getInstance(activity).sendPayRequest(request)
    }

    private fun payAliPay(parms: String) {
        val request = UnifyPayRequest()
        request.payChannel = "02"
        request.payData = parms
        UnifyPayPlugin.getInstance(activity).sendPayRequest(request)
    }

    /**
     * pay_data is read as JSON holding a tn field. On a JSONException the trace is printed and
     * startPay still runs with tn's initial value. This path does not go through onResult, so its
     * outcome is learned through checkPayStatus.
     */
    private fun payUMSPay(parms: String) {
        var tn = "空"
        try {
            tn = JSONObject(parms).getString("tn")
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        UPPayAssistEx.startPay(activity, null, null, tn, "00")
    }

    /**
     * Called by UnifyPayPlugin for requests sent by payWX and payAliPay; a non-null resultInfo is
     * shown in place of the default message.
     */
    override fun onResult(resultCode: String?, resultInfo: String?) {
        // Only the exact code "0000" counts as success. Any other code, including null, keeps the
        // dialog open and says the order is not paid.
        if ("0000" == resultCode) {
            Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show()
            dismiss()
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else Toast.makeText(activity, resultInfo ?: "订单未支付", Toast.LENGTH_SHORT).show()
    }
}
