/*
 * Shows a settlement quote for one goods item, lets the user re-quote it with a typed price, and
 * turns a submitted order into a link to share. onCreate reads the goods id, quantity and mode
 * flags from the intent. initRequest then fetches the settlement, and initView fills the layout
 * and stores the result in data. Tapping tv_share submits the order using data's sale_price, so a
 * settlement must have loaded first. The submit result opens a dialog that either shares the link
 * to WeChat friends or copies it.
 */
package com.selsaza.bluebox.ui.order

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.bumptech.glide.Glide
import com.selsaza.bluebox.Constant
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.order.OrderSettlementEntity
import com.selsaza.bluebox.entity.order.OrderSubmitEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.loadDataForMap
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_share_order.*

import org.jetbrains.anko.dip

class ShareOrderActivity : BaseActivity() {
    /**
     * Reused for price re-quotes, so every settlement response, first or later, goes through the
     * same listener into initView.
     */
    private lateinit var loadData: LoadData<OrderSettlementEntity>
    private lateinit var submitData: LoadData<OrderSubmitEntity>
    private lateinit var goodsId: String
    private lateinit var buyNum: String
    private lateinit var tradeMode: String
    private lateinit var isChainGoods: String
    /**
     * Stays null until the first settlement arrives; onClick dereferences it with !!, and the
     * share text falls back to an empty name while it is null.
     */
    private var data: OrderSettlementEntity.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_order)
        // These !! reads throw if an extra is absent; only isChainGoods defaults, to an empty
        // string, which sends initView down the non-"1" branch.
        goodsId = intent?.getStringExtra("EXTRA-ID")!!
        buyNum = intent?.getStringExtra("data")!!
        tradeMode = intent?.getStringExtra("ASDA")!!
        isChainGoods = intent.getStringExtra("JASJFSALFJSA") ?: ""
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OrderSettlement, this)
        // The helper is bound to layout_content, and each completed request hands the inner data
        // object to initView.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderSettlementEntity>(layout_content, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderSettlementEntity>) {
                initView(result.data.data)
            }
        })
        // The first request sends only goods_id and num; price is added only by the keyboard
        // re-quote and by the submit in onClick.
        refreshDataForMap(loadData,
                "goods_id" to goodsId,
                "num" to buyNum
        )

        submitData = LoadData(Api.SubmitOrder, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<OrderSubmitEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OrderSubmitEntity>) {
                // The order code is URL-encoded into the q parameter of a redirect page on
                // BASE_HOST, so both dialog choices use the same URL.
                val url = Constant.BASE_HOST + "wechat/redirect.html?q=" + URLEncoder.encode("create-bill-special?id=" + result.data.order_code)
                AlertConfirmDialog(this@ShareOrderActivity).show("选择分享方式",
                        "微信好友",
                        View.OnClickListener {
                            // The share parameters are built when the button is tapped, so they
                            // read whatever settlement data holds at that moment.
                            val sp = Platform.ShareParams()
                            sp.title = "我帮你挑选了一款商品，赶紧下单支付吧"
                            sp.text = "${data?.goods_name?:""}  总价:¥${data?.sale_price}"
                            sp.imageUrl = data?.goods_img
                            sp.shareType = Platform.SHARE_WEBPAGE
                            sp.url = url
                            ShareSDK.getPlatform(Wechat.NAME).share(sp)
                        }
                        , "复制链接", View.OnClickListener {
                    _Systems.copy(this@ShareOrderActivity, url)
                    showToast("已复制到粘贴板")
                })
            }
        })
        // Re-quote with the entered price once the soft keyboard closes
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Kept inside the listener across layout passes, so each keyboard open and each close
            // is acted on once rather than on every layout.
            var isSoftKeyboardOpened = false
            override fun onGlobalLayout() {
                val r = Rect()
                window.decorView.getWindowVisibleDisplayFrame(r)
                // For example, a root height of 1920 px with a visible frame of 1100 px gives 820,
                // above dip(100), so the keyboard counts as open; a difference exactly equal to
                // dip(100) changes neither state.
                val heightDiff = window.decorView.rootView.height - (r.bottom - r.top)
                if (!isSoftKeyboardOpened && heightDiff > dip(100)) {
                    isSoftKeyboardOpened = true
                } else if (isSoftKeyboardOpened && heightDiff < dip(100)) {
                    isSoftKeyboardOpened = false
                    // If the field is blank when the keyboard closes, no request is sent.
                    if (edit_modify.text.toString().isBlank()) return
                    try {
                        val price = edit_modify.text.toString().toDouble()
                        loadDataForMap(loadData, "goods_id" to goodsId, "num" to buyNum, "price" to price)
                    } catch (e: Exception) {
                        Toast.makeText(this@ShareOrderActivity, "请输入正确的金额", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    private fun initView(data: OrderSettlementEntity.Data) {
        this.data = data
        Glide.with(iv_goods).load(data.goods_img).into(iv_goods)
        tv_goodsTitle.text = data.goods_name
        tv_attr.text = data.goods_attr + "          ×${data.num}"
        tv_share.setOnClickListener(this)
        // A value of "1" uses the mode1 layout without tax rows; any other value lets tradeMode
        // pick the layout.
        if (isChainGoods == "1") {
            layout_mode1.visibility = View.VISIBLE
            layout_mode2.visibility = View.GONE
            tv_goodsPrice.text = "¥${data.sale_price}"
            tv_message.text = "价格修改\n(${data.min_price}-${data.max_price})"

            layout_tax.visibility = View.GONE
            tv_shippingFee.text = "¥${data.shipping_fee}"
            tv_salePrice.text = "¥${data.goods_price}"
            tv_payPrice.text = "¥${data.order_amount}"

            // For non-boss users the whole separate-money row is hidden rather than left empty.
            if (UserInfoManager.isBoss) {
                tv_separateMoney.text = "¥${data.separate_money}"
            } else {
                layout_carry.visibility = View.GONE
            }

            // Only the exact string "0" hides the price editor; any other value shows it.
            if ("0" == data.is_change_price) {
                layout_modify.visibility = View.GONE
            } else {
                layout_modify.visibility = View.VISIBLE
            }
        } else {
            // Modes "0" and "2" put max_price in the goods price field and min_price in tv_market.
            // Every other mode uses mode1 with tax figures and the tax-inclusive price range.
            if (tradeMode == "0" || tradeMode == "2") {
                layout_mode1.visibility = View.GONE
                layout_mode2.visibility = View.VISIBLE
                tv_goodsPrice.text = "¥${data.max_price}"
                tv_shippingFee2.text = "¥${data.shipping_fee}"//运费
                tv_market.text = "¥${data.min_price}"//市场价
                tv_payPrice2.text = "¥${data.order_amount}"//实付款
            } else {
                layout_mode1.visibility = View.VISIBLE
                layout_mode2.visibility = View.GONE
                tv_goodsPrice.text = "¥${data.sale_price}"//商品售价
                tv_message.text = "价格修改\n(含税区间${data.min_price}-${data.max_price})"
                tv_goodsTax.text = "(含税${data.tax})"
                tv_addTaxPrice.text = "${data.sale_price}"
                tv_shippingFee.text = "¥${data.shipping_fee}"//运费
                tv_salePrice.text = "¥${data.goods_price}"//商品售价
                tv_tax.text = "¥${data.tax}"//总税金
                tv_payPrice.text = "¥${data.order_amount}"//实付款

                if (UserInfoManager.isBoss) {
                    tv_separateMoney.text = "¥${data.separate_money}"
                } else {
                    layout_carry.visibility = View.GONE
                }

                if ("0" == data.is_change_price) {
                    layout_modify.visibility = View.GONE
                } else {
                    layout_modify.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The submitted price is sale_price from the latest settlement, so a price re-quoted
            // through the keyboard listener carries into the order.
            com.momtime.store.R.id.tv_share -> refreshDataForMap(submitData, "goods_id" to goodsId,
                    "num" to buyNum, "price" to data!!.sale_price)
        }
    }

}
