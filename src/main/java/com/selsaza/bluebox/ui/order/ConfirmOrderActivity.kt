/*
 * Builds a confirm-order screen that loads a checkout preview, shows its address, goods, fees and
 * optional rebate, then submits the order and opens a payment dialog. onCreate reads two intent
 * extras and calls initRequest, which sets up one loader for the preview and one for the
 * submission and fires the preview request. When the preview completes, initView fills the screen
 * and wires the clicks. A submit click sends the order, and its completion creates payDialog. From
 * then on, a non-null payDialog marks the order as created: address and rebate changes are
 * refused, and submit only re-shows the dialog.
 */
package com.selsaza.bluebox.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.order.BuyingCheckEntity
import com.selsaza.bluebox.entity.order.BuyingDoneEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.PayDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import kotlinx.android.synthetic.main.activity_order_confirm.*
import org.jetbrains.anko.startActivityForResult

/**
 * @description 确认订单页面
 * */
class ConfirmOrderActivity : BaseActivity() {
    /**
     * Chooses the request form for both loaders: when null, requests send type=2, otherwise they
     * send goods_id and num.
     */
    private var goodsId: String? = null
    private var buyNum: String? = null
    /**
     * Loads the checkout preview; it is reloaded after an address is picked, which runs initView
     * again.
     */
    private lateinit var loadData: LoadData<BuyingCheckEntity>
    /**
     * Holds the latest preview and stays null until the first load completes, so submitting before
     * then is stopped by the missing-address check.
     */
    private var data: BuyingCheckEntity? = null
    /**
     * Submits the order; its completion is the only place payDialog gets created.
     */
    private lateinit var payData: LoadData<BuyingDoneEntity>
    /**
     * Stays null until an order has been created successfully and then acts as the lock against
     * further edits.
     */
    var payDialog: PayDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)
        // Either extra may be missing, and both stay null in that case.
        goodsId = intent?.getStringExtra("EXTRA-ID")
        buyNum = intent?.getStringExtra("data")
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.BuyingCheckOut, this)
        // initView runs only from this completion callback, so the address and submit listeners
        // exist only after a preview has loaded.
        loadData._setOnLoadingListener(object : LoadingHelper<BuyingCheckEntity>(layout_content, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BuyingCheckEntity>) {
                initView(result.data)
            }
        })
        // Uses the same branch rule as the submit request, so preview and order are built from the
        // same items.
        if (goodsId == null) {
            loadData.refreshDataForMap("type" to "2")
        } else {
            loadData.refreshDataForMap("goods_id" to goodsId, "num" to buyNum)
        }
        payData = LoadData(Api.BuyingDone, this)
        payData._setOnLoadingListener(object : SimpleRequestListener<BuyingDoneEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<BuyingDoneEntity>) {
                //完成操作
                this@ConfirmOrderActivity.setResult(Activity.RESULT_OK)
                payDialog = PayDialog(this@ConfirmOrderActivity)
                payDialog?.setOrderSn(result.data.order_sn, result.data.payment_list, result.data.chain_bank_info, result.data.is_chain_special_area)
                payDialog?.show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the screen, for example after paying elsewhere, asks an existing dialog
        // to re-check the payment; nothing happens before an order exists.
        payDialog?.checkPayStatus()
    }


    /**
     * Runs again on every reload, so the adapter, texts and listeners are replaced each time
     * rather than added to.
     */
    private fun initView(en: BuyingCheckEntity) {
        data = en
        layout_address.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        // Address fields are filled only when city_name is non-blank; otherwise they keep whatever
        // text they had.
        if (!en.data.addressInfo?.city_name.isNullOrBlank()) {
            tv_name.text = en.data.addressInfo?.consignee
            tv_phone.text = en.data.addressInfo?.tel
            // A null district becomes an empty string, giving e.g. "A B  C" with a double space
            // between the city and the street parts.
            tv_address.text = "${en.data.addressInfo?.province_name} ${en.data.addressInfo?.city_name} ${en.data.addressInfo?.district_name ?: ""} ${en.data.addressInfo?.address}"
        }

        recyclerView.adapter = object : _BaseRecyclerAdapter<BuyingCheckEntity.CarGoods>(R.layout.item_list_confirm_order_goods, en.data.carGoodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: BuyingCheckEntity.CarGoods) {
                holder.getView<ImageView>(com.momtime.store.R.id.iv_image).apply {
                    Glide.with(this).load(goods.goods_img).into(this)
                }

                holder.getView<TextView>(com.momtime.store.R.id.tv_goodsName).text = goods.goods_name
                holder.getView<TextView>(com.momtime.store.R.id.tv_attr).text = goods.goods_attr
                // A quantity of 3 shows as "×3".
                holder.getView<TextView>(com.momtime.store.R.id.tv_count).text = "×${goods.num}"
                holder.getView<TextView>(com.momtime.store.R.id.tv_goodsName).text = goods.goods_name
            }
        }
        tv_goodsPrice.text = "¥" + en.data.totalFee.goods_amount
        en.data.totalFee?.apply {
            tv_shippingFee.text = "¥${shipping_fee}"
            // With num 2 and order_amount 99 this shows "共2件， 合计：¥99", with only the amount
            // coloured.
            tv_total.text = _Span.newSpan("共${num}件， 合计：").append("¥${order_amount}").setTextColor(resources.getColor(android.R.color.holo_orange_dark)).build()
        }
        //添加返利
        val rebate_info = en.rebate_info
        // The rebate row stays hidden unless has_rebate is exactly the string "1".
        if (rebate_info?.has_rebate == "1") {
            layout_rebate.visibility = View.VISIBLE

            tv_rebate.text = "可用返利金额为：¥${rebate_info?.can_use_amount}"
            tv_rebate.setOnClickListener {
                // Once an order is created, the rebate choice is frozen, because that order was
                // already sent with or without it.
                if (payDialog != null) {
                    showToast("订单已创建,如需修改请重新下单")
                    return@setOnClickListener
                }
                // The selected state of tv_rebate is the only record of the choice, and onClick
                // reads it when submitting.
                tv_rebate.isSelected = !tv_rebate.isSelected
                if (tv_rebate.isSelected) {
                    // When selected, the after-rebate amount and the rebate used are shown on two
                    // lines; deselecting restores the plain total.
                    tv_total.text = _Span.newSpan("共${en.data.totalFee.num}件， 优惠后：").append("¥${rebate_info?.order_amount_after}\n使用返利金额¥${rebate_info?.can_use_amount}").setTextColor(resources.getColor(android.R.color.holo_orange_dark)).build()
                } else {
                    tv_total.text = _Span.newSpan("共${en.data.totalFee.num}件， 合计：").append("¥${en.data.totalFee.order_amount}").setTextColor(resources.getColor(android.R.color.holo_orange_dark)).build()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.momtime.store.R.id.layout_address -> {
                if (payDialog != null) {
                    showToast("订单已创建,不能修改地址,请重新下单")
                    return
                }
                // Request code 11 is matched in onActivityResult to reload the preview.
                startActivityForResult<AddressManagerActivity>(11)
            }
            com.momtime.store.R.id.tv_submit -> {
                // 发起支付
                val addressId = data?.data?.addressInfo?.address_id
                // The address comes from the loaded preview, not from the screen text, so a
                // missing preview also blocks submission.
                if (addressId == null) {
                    showToast("请选择收货地址")
                    return
                }
                // Re-shows the existing dialog instead of submitting a second order.
                if (payDialog != null) {
                    payDialog?.show()
                    return
                }
                //使用返利金额
                if (tv_rebate.isSelected) {
                    // The whole can_use_amount from the preview is sent; there is no partial
                    // amount.
                    val useMoney = data?.rebate_info?.can_use_amount
                    if (goodsId == null) {
                        payData.refreshDataForMap("type" to "2", "rebate_amount" to useMoney)
                    } else {
                        payData.refreshDataForMap("goods_id" to goodsId, "num" to buyNum, "rebate_amount" to useMoney)
                    }
                } else {
                    if (goodsId == null) {
                        payData.refreshDataForMap("type" to "2")
                    } else {
                        payData.refreshDataForMap("goods_id" to goodsId, "num" to buyNum)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; cancelled picks or transfers leave the screen
        // unchanged.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                11 -> {
                    // 选取地址
                    loadData._reLoadData(true)
                }
                // The offline transfer was applied for: the order list is open, this screen closes.
                4242 -> {
                    payDialog?.dismiss()
                    finish()
                }
            }
        }
    }
}
