/*
 * Shows one goods record, fetched by the id passed in the "data" extra. The page is a scrolling
 * view with a title, prices, tags, an HTML description, an image carousel and a material list,
 * plus a bottom buy button whose label and action depend on the record's control, chain and
 * trade_mode flags. initRequest creates every LoadData and its listener. The detail and material
 * requests start at once, and the detail response drives initView, which fills the page and
 * attaches the click listeners that onClick serves. The cart count is fetched when the cart is
 * shown and again on each resume. Tabs and scroll position follow each other through two listeners
 * that share isAutoScroll.
 */
package com.selsaza.bluebox.ui.goods

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.MaterialAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.goods.CarCountEntity
import com.selsaza.bluebox.entity.goods.GoodsDetailEntity
import com.selsaza.bluebox.entity.material.MaterialListEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.ui.common.PhotoViewActivity
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.bluebox.widget.AttrDialog
import com.selsaza.bluebox.widget.ShareDialog
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.core.widget.view._ScrollView
import com.selsaza.core.widget.view._TextView

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class GoodsDetailActivity : BaseActivity() {

    /**
     * Comes from the "data" extra and is sent unchanged to the detail, material and comment
     * requests; it stays null when the extra is absent.
     */
    private var goodsId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initRequest, because the loading helper for the detail
        // request looks up layout_content with findViewById.
        setContentView(R.layout.activity_goods_detail)
        goodsId = intent.getStringExtra("data")
        initRequest()
    }

    /**
     * Every lateinit LoadData field is assigned here, so onResume, initView and the click handlers
     * all depend on this running first in onCreate. Only the detail and material requests are sent
     * from here; the others wait for a user action or a visible cart.
     */
    private fun initRequest() {
        requestData = LoadData(Api.ControlGoodsApply, this)
        requestData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            // A finished distribution application shows the server message and recreates the
            // activity, so the whole page reloads with the new control_status.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                showToast(result.message)
                recreate()
            }
        })
        rejectData = LoadData(Api.ControlMsgConfirm, this)
        rejectData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
            }
        })
        countData = LoadData(Api.GetCartNum, this)
        countData._setOnLoadingListener(object : SimpleRequestListener<CarCountEntity>() {
            // The cart badge stays hidden until a count arrives, then shows the number from the
            // server.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<CarCountEntity>) {
                findViewById<_TextView>(R.id.tv_count).visibility = View.VISIBLE
                findViewById<_TextView>(R.id.tv_count).text = result.data.num.toString()
                carNum = result.data.num
            }
        })
        goodsData = LoadData(Api.GoodsInfo, this)
        // The helper is built around layout_content and the detail request, and it hands the
        // parsed entity to initView through __onComplete.
        goodsData._setOnLoadingListener(object : LoadingHelper<GoodsDetailEntity>(findViewById<LinearLayout>(R.id.layout_content), goodsData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<GoodsDetailEntity>) {
                initView(result.data)
            }
        })
        goodsData._loadData(goodsId)

        goodsMaterialData = LoadData(Api.GoodsMaterial, this)
        goodsMaterialData._setOnLoadingListener(object : SimpleRequestListener<MaterialListEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MaterialListEntity>) {
                // A new adapter is built on each response and replaces whatever list the
                // RecyclerView held before.
                val adapter = MaterialAdapter(this@GoodsDetailActivity, true)
                adapter._setItemToUpdate(result.data.list)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
        })
        goodsMaterialData._refreshData(goodsId)
    }

    /**
     * data is stored first, before the listeners that onClick serves are attached, because onClick
     * reads data with non-null assertions.
     */
    private fun initView(detail: GoodsDetailEntity) {
        this.data = detail
        confirmDialog = AlertConfirmDialog(this)
        findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_dialog).setOnClickListener(this)
        findViewById<_TextView>(R.id.iv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_userGuide).setOnClickListener(this)

        // JavaScript is enabled, layout is single column, and the wide viewport with overview mode
        // fits the description to the screen width; the zoom controls are hidden.
        findViewById<WebView>(R.id.webView).settings.apply {
            this.javaScriptEnabled = true
            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
            this.useWideViewPort = true
            this.loadWithOverviewMode = true
            this.displayZoomControls = false
        }

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // When isAutoScroll is set, the selection came from the scroll listener and the view
            // is already at the right place, so scrolling again here would fight the user's
            // scroll. Otherwise each tab jumps to the top of its section header.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (isAutoScroll) {
                    return
                }
                when (tab.position) {
                    0 -> {
                        findViewById<_ScrollView>(R.id.scrollView).scrollTo(0, 0)
                    }
                    1 -> {
                        findViewById<_ScrollView>(R.id.scrollView).scrollTo(0, findViewById<TextView>(R.id.tv_title_detail).top)
                    }
                    2 -> {
                        // The scroll listener is detached during this jump. If the view cannot
                        // reach the material header and stops short of it, the listener would
                        // otherwise see an offset inside the detail section and switch the
                        // selection back to tab 1.
                        findViewById<_ScrollView>(R.id.scrollView)._setOnScrollChangedListener(null)
                        findViewById<_ScrollView>(R.id.scrollView).scrollTo(0, findViewById<TextView>(R.id.tv_title_material).top)
                        findViewById<_ScrollView>(R.id.scrollView)._setOnScrollChangedListener(scrollListener)
                    }
                }
            }

        })
        findViewById<_ScrollView>(R.id.scrollView)._setOnScrollChangedListener(scrollListener)

        val info = detail.info
        // When info is null, this whole block is skipped and the header, prices and buy button
        // keep their layout defaults.
        info?.let {
            // The bold goods name comes first, then the spec name (or a single space when it is
            // null). The gray colour and size 12 are set after that append.
            findViewById<TextView>(R.id.tv_title).text = _Span.newSpan(it.goods_name)
                    .setStyle(Typeface.BOLD)
                    .append(it.goods_spec_name ?: " ").setTextColor(Color.GRAY)
                    .setTextSize(12)
                    .build()
            findViewById<ImageView>(R.id.iv_logo).let { logo -> Glide.with(logo).load(it.county_logo).into(logo) }
            // Only a boss sees the earnings line; for everyone else it is removed from the layout.
            if (UserInfoManager.isBoss) {
                findViewById<TextView>(R.id.tv_earnings).text = "¥" + it.earnings
            } else {
                findViewById<TextView>(R.id.tv_earnings).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_commentTitle).text = "商品评价(" + it.comment_count + ")"
            findViewById<TextView>(R.id.tv_goodsSn).text = "货号:" + it.goods_sn
            findViewById<TextView>(R.id.tv_price).text = "¥" + it.totalMoneyMin
            findViewById<_TextView>(R.id.tv_tax).text = "税金:" + it.totalTaxFeeMin
            findViewById<_TextView>(R.id.tv_tax).setOnClickListener(this)
            findViewById<FrameLayout>(R.id.layout_car).setOnClickListener(this)

            // The description HTML is loaded with a null base URL, so relative links inside it
            // have no base to resolve against.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, it.goods_desc, "text/html", "utf-8", null)

            // The default line shows the maximum price and the maximum tax. Chain goods and
            // trade_mode "2" or "0" overwrite it with the price alone and also hide earnings and
            // tax.
            findViewById<TextView>(R.id.tv_channelPrice).text = "建议零售价: ¥" + it.totalMoneyMax + "   税金: " + it.totalTaxFeeMax
            if (it.is_chain_goods == "1") {
                findViewById<TextView>(R.id.tv_earnings).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_tax).visibility = View.GONE
                findViewById<TextView>(R.id.tv_channelPrice).text = "建议零售价: ¥" + it.totalMoneyMax
                findViewById<ImageView>(R.id.iv_tag2).setImageResource((R.drawable.icon_goods_tag_ybmy))
                findViewById<ImageView>(R.id.iv_tag2).visibility = View.VISIBLE

            } else {
                // A null trade_mode becomes "" and matches no branch, so iv_tag2 keeps its layout
                // state. The same happens for any value other than "0", "1" or "2".
                when (it.trade_mode ?: "") {
                    "1" -> {
                        findViewById<ImageView>(R.id.iv_tag2).setImageResource((R.drawable.icon_goods_tag_bsmy))
                        findViewById<ImageView>(R.id.iv_tag2).visibility = View.VISIBLE
                    }
                    "2", "0" -> {
                        findViewById<TextView>(R.id.tv_earnings).visibility = View.GONE
                        findViewById<_TextView>(R.id.tv_tax).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_channelPrice).text = "建议零售价: ¥" + it.totalMoneyMax
                        findViewById<ImageView>(R.id.iv_tag2).setImageResource((R.drawable.icon_goods_tag_ybmy))
                        findViewById<ImageView>(R.id.iv_tag2).visibility = View.VISIBLE

                    }
                }
            }

            // The buyer-reading icon is tied only to trade_mode "1", whatever the chain flag says.
            if (it.trade_mode == "1") {
                findViewById<ImageView>(R.id.iv_buyerReading).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_buyerReading).visibility = View.GONE
            }

            // For controlled goods, layout_sn is hidden first and shown again only for
            // control_status "1". Status "0" disables the button, "2" and "-1" turn it into an
            // application action, and any other status leaves the button as the layout defines it.
            if (it.is_control_goods == "1") {
                findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_sn).visibility = View.GONE
                when (it.control_status ?: "") {
                    "0" -> {
                        findViewById<_TextView>(R.id.tv_myselfBuy).text = "审核中"
                        findViewById<_TextView>(R.id.tv_myselfBuy).isEnabled = false
                    }
                    "1" -> {
                        findViewById<RelativeLayout>(R.id.layout_sn).visibility = View.VISIBLE
                        if (it.is_chain_goods == "1") {
                            findViewById<_TextView>(R.id.tv_myselfBuy).text = "分享购买"
                        } else {
                            when (it.trade_mode ?: "") {
                                "0" -> {
                                    findViewById<_TextView>(R.id.tv_myselfBuy).text = "立即购买"
                                    // The add-to-cart button opens AttrDialog with an extra true
                                    // argument, while the main button opens it without that
                                    // argument.
                                    findViewById<_TextView>(R.id.tv_addCar).visibility = View.VISIBLE
                                    findViewById<_TextView>(R.id.tv_addCar).setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(p0: View) {
                                            AttrDialog(this@GoodsDetailActivity, detail.info, true).request()
                                        }
                                    })

                                    findViewById<FrameLayout>(R.id.layout_car).visibility = View.VISIBLE
                                    // The cart count is fetched only in this trade_mode "0"
                                    // branch, where the cart becomes visible. refreshCount uses
                                    // tv_addCar visibility as the same test.
                                    countData.refreshDataForMap()
                                }
                                else -> {
                                    findViewById<_TextView>(R.id.tv_myselfBuy).text = "分享购买"
                                }
                            }
                        }
                        // This click handler is attached for every outcome under status "1",
                        // including chain goods and the share labels.
                        findViewById<_TextView>(R.id.tv_myselfBuy).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View) {
                                AttrDialog(this@GoodsDetailActivity, detail.info).request()
                            }
                        })
                    }
                    "2" -> {
                        findViewById<_TextView>(R.id.tv_myselfBuy).text = "申请分销"
                        findViewById<_TextView>(R.id.tv_myselfBuy).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View) {
                                AlertConfirmDialog(this@GoodsDetailActivity).show("确认申请分销么", "确定", object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        // The application sends gs_id; requestData's listener then
                                        // recreates the page.
                                        requestData.refreshDataForMap("gs_id" to detail.info.gs_id)
                                    }
                                }, "取消", View.OnClickListener { })
                            }
                        })
                        // Unless control_check is "1", a dialog with control_remark appears as
                        // soon as the data loads. Confirming it sends the apply id through
                        // rejectData, whose result changes nothing on screen.
                        if (it.control_check != "1") {
                            AlertConfirmDialog(this).show(it.control_remark, "确定", object : View.OnClickListener {
                                override fun onClick(p0: View) {
                                    rejectData.refreshDataForMap("apply_id" to detail.info.control_apply_id)
                                }
                            }, "取消", View.OnClickListener { })
                        }
                    }
                    "-1" -> {
                        findViewById<_TextView>(R.id.tv_myselfBuy).text = "申请分销"
                        findViewById<_TextView>(R.id.tv_myselfBuy).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View) {
                                AlertConfirmDialog(this@GoodsDetailActivity).show("确认申请分销么", "确定", object : View.OnClickListener {
                                    override fun onClick(p0: View) {
                                        requestData.refreshDataForMap("gs_id" to detail.info.gs_id)
                                    }
                                }, "取消", View.OnClickListener { })
                            }
                        })
                    }
                }
            } else {
                // Goods that are not controlled follow the same label rules as control_status "1",
                // with iv_tag hidden and layout_sn always shown.
                findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.layout_sn).visibility = View.VISIBLE
                if (it.is_chain_goods == "1") {
                    findViewById<_TextView>(R.id.tv_myselfBuy).text = "分享购买"
                } else {
                    when (it.trade_mode ?: "") {
                        "0" -> {
                            findViewById<_TextView>(R.id.tv_myselfBuy).text = "立即购买"
                            findViewById<_TextView>(R.id.tv_addCar).visibility = View.VISIBLE
                            findViewById<_TextView>(R.id.tv_addCar).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View) {
                                    AttrDialog(this@GoodsDetailActivity, detail.info, true).request()
                                }
                            })

                            findViewById<FrameLayout>(R.id.layout_car).visibility = View.VISIBLE
                            countData.refreshDataForMap()
                        }
                        else -> {
                            findViewById<_TextView>(R.id.tv_myselfBuy).text = "分享购买"
                        }
                    }
                }
                findViewById<_TextView>(R.id.tv_myselfBuy).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        AttrDialog(this@GoodsDetailActivity, detail.info).request()
                    }
                })
            }
        }

        // The user-guide link is shown only when the instructions contain non-blank text; onClick
        // passes that same text on.
        if (detail.info.chinese_instructions.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_userGuide).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_userGuide).visibility = View.VISIBLE
        }


        // The return here leaves initView entirely, not just the let block. Any code added after
        // this block would be skipped for goods with an empty album list.
        detail.goods_albums?.let { list ->
            if (list.isEmpty())
                return
            findViewById<_LooperViewPager>(R.id.viewPager).setAdapter(object : _BasePagerAdapter<GoodsDetailEntity.GoodsAlbum>(R.layout.item_image, detail.goods_albums) {
                override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, data: GoodsDetailEntity.GoodsAlbum) {
                    holder.getView<ImageView>(R.id.iv_image).let { image -> Glide.with(image).load(data.img_url_str).into(image) }
                    holder.rootView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View) {
                            // A tap opens the photo viewer with every image URL and the tapped
                            // position, the position passed under the key "FDSAF".
                            val list = detail.goods_albums.map {
                                it.img_url_str
                            } as ArrayList<*>
                            startActivity<PhotoViewActivity>("data" to list, "FDSAF" to position)
                        }
                    })
                }

            })


            // The counter is made visible only when there is more than one image, but its text is
            // set in every case; three images start as "1/3".
            if (detail.goods_albums.size > 1) {
                findViewById<_TextView>(R.id.tv_pageCount).visibility = View.VISIBLE
            }
            findViewById<_TextView>(R.id.tv_pageCount).text = "1/" + detail.goods_albums.size
            findViewById<_LooperViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Selected position 2 with three images shows "3/3".
                    findViewById<_TextView>(R.id.tv_pageCount).text = (position + 1).toString() + "/" + detail.goods_albums.size
                }

            })
        }
    }

    private lateinit var goodsData: LoadData<GoodsDetailEntity>
    private lateinit var countData: LoadData<CarCountEntity>

    /**
     * Holds the last loaded detail so click handlers can read info without another request.
     */
    private var data: GoodsDetailEntity? = null

    private var carNum: Int = 0

    private var confirmDialog: AlertConfirmDialog? = null

    private lateinit var rejectData: LoadData<VoidEntity>

    private lateinit var requestData: LoadData<VoidEntity>

    private lateinit var goodsMaterialData: LoadData<MaterialListEntity>

    /**
     * Dispatches clicks for the views that initView registers with this activity as the listener;
     * any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_userGuide -> {
                startActivity<UserGuideActivity>("data" to data!!.info!!.chinese_instructions)
            }
            R.id.layout_dialog -> {
                // A new dialog is built on every tap, and its close icon is the only dismiss
                // action wired here.
                val dialog = Dialog(this@GoodsDetailActivity, R.style.dialog_show)
                dialog.setContentView(R.layout.dialog_goods_promise)
                dialog.findViewById<View>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
            R.id.tv_more -> {
                startActivity<GoodsCommentActivity>("data" to goodsId)
            }
            R.id.iv_share,
            R.id.tv_titleBar_right -> {
                // Sharing passes the maximum price and the maximum tax, the same figures used in
                // the channel-price line.
                data!!.info!!.let {
                    ShareDialog(this).show(it.goods_id, it.goods_name, it.goods_img, it.totalMoneyMax, it.totalTaxFeeMax, it.county_logo, it.goods_sn)
                }
            }
            R.id.layout_car -> {
                // Request code 33. The badge is brought up to date by onResume after returning
                // from the cart.
                startActivityForResult<ShoppingCarActivity>(33)
            }
            R.id.tv_tax -> {
                // The tax-rule alert appears only once the config is loaded; a null rule shows an
                // empty message.
                if (UserInfoManager.config != null) {
                    alert {
                        title = "税金规则"
                        message = UserInfoManager.config!!.goods_tax_rule ?: ""
                        positiveButton(android.R.string.ok) {}
                    }.show()
                }
            }
        }
    }

    // Set while a tab is selected from scrolling, so the tab listener does not scroll back.
    private var isAutoScroll: Boolean = false

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate before the detail has arrived, so refreshCount then
        // sees tv_addCar in its layout state.
        refreshCount()
    }

    /**
     * The count is requested only while the add-to-cart button is visible, which happens only in
     * the trade_mode "0" branches of initView.
     */
    fun refreshCount() {
        if (findViewById<_TextView>(R.id.tv_addCar).visibility == View.VISIBLE) {
            countData.refreshDataForMap()
        }
    }

    // Keeps the selected tab in sync with the section currently scrolled to.
    private val scrollListener = _ScrollView.OnScrollChangedListener { _, t, _, _ ->
        if (t < findViewById<TextView>(R.id.tv_title_detail).top) {
            // With the detail header at 800 and the material header at 2000, t = 500 selects tab
            // 0, t = 1200 selects tab 1 and t = 2500 selects tab 2. A select call is made only
            // when the tab actually changes.
            if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 0) {
                isAutoScroll = true
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
            }
        } else if (t < findViewById<TextView>(R.id.tv_title_material).top) {
            if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 1) {
                isAutoScroll = true
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.select()
            }
        } else {
            if (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 2) {
                isAutoScroll = true
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.select()
            }
        }
        // The flag is cleared right after select, so it suppresses only the tab callback fired
        // during this pass and not a later tap by the user.
        isAutoScroll = false

    }
}
