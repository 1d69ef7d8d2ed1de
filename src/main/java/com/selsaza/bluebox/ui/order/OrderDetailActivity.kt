/*
 * Shows one order's details fetched by its id and lets the user cancel it, request a refund, open
 * an existing return or pay. onCreate reads the order id and initRequest builds two loaders. The
 * detail loader runs at once and its completion hands the entity to initView, while the cancel
 * loader runs only from a confirmation dialog. initView stores the entity in data and fills
 * payDialog, and onClick depends on both, which holds because the listeners that reach onClick are
 * attached only inside initView. A finished cancel, refund selection or transfer returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.order.OrderDetailEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.bluebox.widget.PayDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class OrderDetailActivity : BaseActivity() {
    /**
     * On completion it shows the server message, reports RESULT_OK to the caller and closes the
     * screen, so a cancelled order never stays on display.
     */
    private lateinit var cancelData: LoadData<VoidEntity>
    /**
     * Read from the "data" extra; it may be null when the extra is absent and is passed unchanged
     * to both loaders.
     */
    private var orderId: String? = null
    private lateinit var loadData: LoadData<OrderDetailEntity>
    /**
     * Assigned only in initView; onClick reads it, which works only because the click listeners
     * are attached after this assignment.
     */
    private lateinit var data: OrderDetailEntity
    private lateinit var payDialog: PayDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = intent?.getStringExtra("data")
        setContentView(R.layout.activity_order_detail)
        // Must follow setContentView, since initRequest looks up layout_content for the loading
        // helper.
        initRequest()
    }

    private fun initRequest() {
        // Created before any request is sent, so onResume can call checkPayStatus even while the
        // detail load is still pending.
        payDialog = PayDialog(this)

        cancelData = LoadData(Api.CancelOrder, this)
        cancelData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })


        loadData = LoadData(Api.OrderDetail, this)
        // The helper is bound to the content scroll view and this loader; its completion hook
        // passes the result data to initView.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderDetailEntity>(findViewById<NestedScrollView>(R.id.layout_content), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderDetailEntity>) {
                initView(result.data)
            }
        })
        loadData._refreshData(orderId)
    }

    private fun initView(info: OrderDetailEntity) {
        data = info
        // The entity must carry info here: a null info raises NullPointerException before any view
        // is filled. The dialog gets the order number and payment options before its button can be
        // tapped.
        payDialog.setOrderSn(data.info!!.order_sn, info.payment_list, info.chain_bank_info, info.is_chain_special_area)
        // All four buttons get listeners whatever their visibility; the checks below decide which
        // ones the user can actually see.
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_refund).setOnClickListener(this)
        findViewById<View>(R.id.tv_selfBuy).setOnClickListener(this)
        findViewById<View>(R.id.tv_detail).setOnClickListener(this)
        registerForContextMenu(findViewById(R.id.tv_orderNo))

        info.info?.also {
            // These checks only ever make buttons VISIBLE, so in any other case the visibility the
            // layout declares applies.
            if (it.order_status == "0") {
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            }
            if (it.can_pay == "1") {
                findViewById<TextView>(R.id.tv_selfBuy).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_orderNo).text = it.order_sn
            findViewById<TextView>(R.id.tv_userName).text = "收货人: ${it.consignee}"
            findViewById<TextView>(R.id.tv_address).text = "收货地址: ${it.address}"
            findViewById<TextView>(R.id.tv_phone).text = it.mobile

            findViewById<TextView>(R.id.tv_total).text = "¥${it.goods_amount}"
            findViewById<TextView>(R.id.tv_tax).text = "¥${it.tax_amount}"
            findViewById<TextView>(R.id.tv_shippingFee).text = "¥${it.shipping_fee}"
            findViewById<TextView>(R.id.tv_payPrice).text = "¥${it.money_paid}"

            // The `it` used inside is the order info captured from the enclosing block; the
            // clicked view is ignored.
            findViewById<TextView>(R.id.tv_copy).setOnClickListener { _ ->
                _Systems.copy(this@OrderDetailActivity, it.order_sn)
                Toast.makeText(this@OrderDetailActivity, "订单号复制成功", Toast.LENGTH_SHORT).show()
            }
            //状态处理
            if (it.can_apply_return == "1") {
                findViewById<TextView>(R.id.tv_refund).visibility = View.VISIBLE
            }
            // An order with a return shows the return's status text and the return detail button
            // instead of the plain order status.
            if (it.have_return == "1") {
                findViewById<TextView>(R.id.tv_status).text = info.return_info?.re_statu_yo_str
                findViewById<View>(R.id.tv_detail).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_status).text = it.order_status_str
                findViewById<View>(R.id.tv_detail).visibility = View.GONE
            }

            // Self-bought orders hide the boss section; all others show it.
            if (it.is_self_buying == "1") {
                findViewById<View>(R.id.layout_boss).visibility = View.GONE
            } else {
                findViewById<View>(R.id.layout_boss).visibility = View.VISIBLE
            }

            // A rebate such as "12.50" parses to 12.5 and reveals the rebate row; zero or an
            // unparseable value leaves the row as the layout declares. The amount text is set
            // either way.
            it.rebate_amount.toDoubleOrNull()?.let { if (it > 0) findViewById<View>(R.id.layout_rebate).visibility = View.VISIBLE }
            findViewById<TextView>(R.id.tv_rebate).text = "¥${it.rebate_amount}"
        }

        findViewById<RecyclerView>(R.id.recyclerViewAction).adapter = object : _BaseRecyclerAdapter<OrderDetailEntity.OrderAction>(R.layout.item_order_action, info.order_status_log) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, action: OrderDetailEntity.OrderAction) {
                holder.getView<TextView>(R.id.tv_status).text = action.action_note
                // Status "1" gets dark gray text and the blue help icon; any other status gets
                // light gray text and the plain help icon.
                if ("1" == action.action_status) {
                    holder.getView<ImageView>(R.id.iv_help).setImageResource(R.drawable.wenhao_blue)
                    holder.getView<TextView>(R.id.tv_status).textColor = resources.getColor(R.color.font_gray_dark)
                    holder.getView<TextView>(R.id.tv_date).textColor = resources.getColor(R.color.font_gray_dark)
                } else {
                    holder.getView<ImageView>(R.id.iv_help).setImageResource(R.drawable.icon_help)
                    holder.getView<TextView>(R.id.tv_status).textColor = Color.parseColor("#D7D7D7")
                    holder.getView<TextView>(R.id.tv_date).textColor = Color.parseColor("#D7D7D7")
                }
                holder.getView<TextView>(R.id.tv_date).text = action.created_at_str
                // Action C1 shows the help icon, which opens a web article. Action C2 repaints the
                // text red after the colors set above, so red wins, and its icon opens an alert
                // with the action's msg. Every other action hides the icon.
                if ("C1" == action.action_no) {
                    holder.getView<ImageView>(R.id.iv_help).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.iv_help).setOnClickListener {
                        startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "推关问题解答", "EXTRA-ID" to "ASFASF", "JASJFSALFJSA" to "haiguan_question_article")
                    }
                } else if ("C2" == action.action_no) {
                    holder.getView<TextView>(R.id.tv_status).textColor = resources.getColor(R.color.font_red)
                    holder.getView<TextView>(R.id.tv_date).textColor = resources.getColor(R.color.font_red)

                    holder.getView<ImageView>(R.id.iv_help).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.iv_help).setImageResource(R.drawable.wenhao_red)
                    holder.getView<ImageView>(R.id.iv_help).setOnClickListener {
                        alert {
                            message = action.msg ?: ""
                            positiveButton(android.R.string.ok) {
                            }
                        }.show()
                    }
                } else {
                    holder.getView<ImageView>(R.id.iv_help).visibility = View.GONE
                }
            }
        }

        // A shipment with no log yet (freshly shipped) shows only its company and number.
        if (!info.shipping_info.isNullOrEmpty()) {
            // Only the first shipment's company and tracking number are shown. Log entries are
            // joined with blank lines, so two entries become "t1\nc1\n\nt2\nc2".
            findViewById<TextView>(R.id.tv_logistics).text = "物流公司:${info.shipping_info!![0].shipping_name}\n\n"
            findViewById<TextView>(R.id.tv_logistics).append("物流单号:${info.shipping_info!![0].tracking_no}\n\n")
            findViewById<TextView>(R.id.tv_logistics).append(info.shipping_log.orEmpty().joinToString("\n\n") { "${it.time_str}\n${it.context}" })
        }

        // A null staff_name falls back to the fixed label.
        findViewById<TextView>(R.id.tv_user).text = info.info!!.staff_name ?: "老板"

        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderDetailEntity.Goods>(R.layout.item_order_detail, info.goods_list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OrderDetailEntity.Goods) {
                // Earnings are shown only to a boss on an order that is not self-bought. The value
                // is the order-level separate_money, so every goods row shows the same amount.
                if (UserInfoManager.isBoss) {
                    if (info.info!!.is_self_buying == "1") {
                        holder.getView<TextView>(R.id.tv_earnings).visibility = View.GONE
                    } else {
                        holder.getView<TextView>(R.id.tv_earnings).text = "¥${info.info!!.separate_money}"
                    }
                } else {
                    holder.getView<TextView>(R.id.tv_earnings).visibility = View.GONE
                }
                // Glide is bound to the row's image view, so the load follows that view's
                // lifecycle.
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(goods.goods_img).into(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = goods.goods_name
                holder.getView<TextView>(R.id.tv_attr).text = goods.goods_attr
                holder.getView<TextView>(R.id.tv_market).text = "¥${goods.goods_price}"
                holder.getView<TextView>(R.id.tv_count).text = "×${goods.goods_number}"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Cancelling needs confirmation; the cancel loader's completion closes the screen.
            R.id.tv_cancel -> {
                alert {
                    message = "确认取消订单么?"
                    positiveButton(android.R.string.ok) {
                        cancelData._loadData(orderId)
                    }
                    negativeButton(android.R.string.cancel) {
                    }
                }.show()
            }
            R.id.tv_detail -> {
                // Does nothing if the order has no return info.
                data.return_info?.let { startActivity<OrderRefundDetailActivity>("EXTRA-ID" to it.reorder_sn) }
            }
            R.id.tv_refund -> {
                // Request code 22 is matched in onActivityResult to pass a successful refund
                // selection on to this screen's caller.
                startActivityForResult<OrderRefundSelectActivity>(22, "EXTRA-ID" to data.info!!.order_sn)
            }
            R.id.tv_selfBuy -> {
                payDialog.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so a payment completed on
        // another screen is checked as soon as the user comes back.
        payDialog.checkPayStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful refund selection or offline transfer (4242) is passed on to this screen's
        // caller, and the screen then closes.
        if ((requestCode == 22 || requestCode == 4242) && resultCode == Activity.RESULT_OK) {
            // The dialog is dismissed before finishing so that it is not left attached to the
            // closing activity.
            payDialog.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
