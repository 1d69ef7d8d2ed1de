/*
 * Shows a bottom-style dialog where the user picks one variant of a goods item by attribute and
 * validity date, sets a quantity, and then adds it to the cart or opens an order or share screen.
 * The dialog does not show itself on creation: request() loads the related items, showData()
 * groups them and picks the one matching data.goods_id, and only then calls show().
 * showGoodsData() fills the views for the chosen item and starts a stock query whose callback sets
 * product_number and enables or disables the confirm button. The attribute and date grids share
 * the attr and time fields, so a click in one grid resolves an item through the other grid's
 * current choice. onClick() keeps the quantity within min_num, max_num, num_step and stock before
 * confirming.
 */
package com.selsaza.bluebox.widget

import android.app.Dialog
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.momtime.store.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.goods.GetGoodsRelevantEntity
import com.selsaza.bluebox.entity.goods.GoodsCountEntity
import com.selsaza.bluebox.entity.goods.GoodsDetailEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.goods.GoodsDetailActivity
import com.selsaza.bluebox.ui.order.ConfirmOrderActivity
import com.selsaza.bluebox.ui.order.ShareOrderActivity
import com.selsaza.bluebox.util.RequestData
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import org.jetbrains.anko.alert
import org.jetbrains.anko.cancelButton
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import java.util.TreeMap

/**
 * isAdd only matters for trade_mode "0" goods that are not chain goods, where it switches the
 * confirm action from opening ConfirmOrderActivity to adding the item to the cart.
 */
class AttrDialog(val activity: BaseActivity, val data: GoodsDetailEntity.Info, val isAdd: Boolean = false) : Dialog(activity, R.style.dialog_base), View.OnClickListener {
    private lateinit var attrData: LoadData<GetGoodsRelevantEntity>
    private lateinit var addData: LoadData<VoidEntity>
    /**
     * The stock response is a map from goods_sn to stock; only the entry whose key equals the
     * currently shown goods_sn is applied, so a reply for a variant that is no longer selected
     * changes nothing. A null value counts as 0. For example, {"A1": 5} while A1 is shown sets
     * product_number to 5, shows the in-stock text and enables confirm; 0 disables it.
     */
    val countData: LoadData<GoodsCountEntity> by RequestData(Api.GoodsStock) {
        for (goods_sn in it.data.goodsStockList.keys) if (goods?.goods_sn == goods_sn) {
            this.goods!!.product_number = it.data.goodsStockList[goods_sn]?.toInt() ?: 0
            if (this.goods!!.product_number > 0) {
                findViewById<TextView>(R.id.tv_inventory).text = "库存:有库存"
                findViewById<TextView>(R.id.tv_confirm).isEnabled = true
            } else {
                findViewById<TextView>(R.id.tv_inventory).text = "库存:无库存"
                findViewById<TextView>(R.id.tv_confirm).isEnabled = false
            }
        }
    }
    /**
     * Starts at 1 but is replaced by the item's min_num each time showGoodsData() runs.
     */
    private var count = 1
    /**
     * Set only by showGoodsData(); the onClick branches dereference it with !!, so they depend on
     * the load in showData() having selected an item first.
     */
    var goods: GetGoodsRelevantEntity.Item? = null
    var attr: String? = null
    var time: String? = null
    /**
     * Keyed by goods_id, so a later item with the same id replaces an earlier one.
     */
    val map: MutableMap<String, GetGoodsRelevantEntity.Item> = mutableMapOf()
    /**
     * TreeMap keeps the attribute keys sorted, and that sorted key order is what the attribute
     * grid displays; timeMap does the same for dates.
     */
    val attrMap = TreeMap<String, MutableList<GetGoodsRelevantEntity.Item>>()
    val timeMap = TreeMap<String, MutableList<GetGoodsRelevantEntity.Item>>()
    lateinit var attrAdapter: _BaseRecyclerAdapter<String>
    lateinit var timeAdapter: _BaseRecyclerAdapter<String>

    /**
     * The layout must be set before initView(), because every findViewById call there reads from
     * it.
     */
    init {
        setContentView(R.layout.dialog_attr)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_country).apply {
            Glide.with(this).load(data.county_logo).into(this)
        }
        findViewById<TextView>(R.id.tv_minus).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tax).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_count).setOnClickListener(this)

        // Chain goods always get the share label; otherwise trade_mode "0" buys directly or adds
        // to cart, and any other mode shares. onClick() branches the same way.
        if (data.is_chain_goods == "1") {
            this.findViewById<TextView>(R.id.tv_confirm).text = "分享购买"
        } else when (data.trade_mode) {
            "0" -> {
                if (isAdd) {
                    this.findViewById<TextView>(R.id.tv_confirm).text = "加入购物车"
                } else {
                    this.findViewById<TextView>(R.id.tv_confirm).text = "立即购买"
                }
            }
            else -> {
                this.findViewById<TextView>(R.id.tv_confirm).text = "分享购买"
            }
        }
        // When the related items arrive, showData() rebuilds the maps and decides whether the
        // dialog is shown at all.
        attrData = LoadData(Api.GetGoodsRelevant, activity)
        attrData._setOnLoadingListener(object : SimpleRequestListener<GetGoodsRelevantEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GetGoodsRelevantEntity>) {
                showData(result.data.list)
            }
        })
        // After a successful add-to-cart, the hosting GoodsDetailActivity, if that is the host,
        // refreshes its count and the dialog closes.
        addData = LoadData(Api.AddCart, activity)
        addData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                activity.showToast(result.message)
                if (activity is GoodsDetailActivity) {
                    activity.refreshCount()
                }
                dismiss()
            }
        })
        // Each label is the key of attrMap; the red background marks the one equal to the current
        // attr, so changing attr and calling notifyDataSetChanged() moves the highlight.
        attrAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String) {
                if (item == this@AttrDialog.attr) {
                    holder.getView<View>(R.id.tv_name).setBackgroundResource(R.drawable.btn_red_bg)
                } else {
                    holder.getView<View>(R.id.tv_name).setBackgroundResource(R.drawable.btn_blue_bg)
                }
                (holder.getView<View>(R.id.tv_name) as TextView).text = item
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        if (item == this@AttrDialog.attr) {
                            return
                        }
                        // Clicks are ignored while a stock query is running, so the selection
                        // cannot change until the stock for the current item has been applied.
                        if (countData._isLoading()) {
                            return
                        }
                        // Every item with this attribute and the current date is passed to
                        // showGoodsData(); if several match, the last one stays shown, each having
                        // started its own stock query.
                        var isCan = false
                        attrMap[item]!!.forEach {
                            if (it.validity_date == this@AttrDialog.time) {
                                showGoodsData(it)
                                isCan = true
                            }
                        }
                        // No item with the current date for this attribute: fall back to its first item
                        if (!isCan) {
                            if (attrMap[item].isNullOrEmpty() == false) {
                                // If no item has this attribute on the current date, the date
                                // jumps to that of the attribute's first item; e.g. attrMap["B"] =
                                // [x on D2, y on D3] with time D1 shows x and sets time to D2.
                                this@AttrDialog.time = attrMap[item]?.get(0)?.validity_date
                                showGoodsData(attrMap[item]!![0])
                            }
                        }
                        // The date grid is refreshed because the fallback above may have changed
                        // time; attr is assigned before its own refresh so the new label is drawn
                        // red.
                        timeAdapter.notifyDataSetChanged()
                        this@AttrDialog.attr = item
                        attrAdapter.notifyDataSetChanged()

                    }

                })
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewAttr).adapter = attrAdapter
        // Mirrors the attribute grid with the roles swapped: a date click keeps the current
        // attribute when an item exists for it, otherwise it takes the attribute of that date's
        // first item.
        timeAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String) {
                if (item == this@AttrDialog.time) {
                    holder.getView<View>(R.id.tv_name).setBackgroundResource(R.drawable.btn_red_bg)
                } else {
                    holder.getView<View>(R.id.tv_name).setBackgroundResource(R.drawable.btn_blue_bg)
                }
                (holder.getView<View>(R.id.tv_name) as TextView).text = item
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View) {
                        if (item == this@AttrDialog.time) {
                            return
                        }
                        if (countData._isLoading()) {
                            return
                        }
                        var isCan = false
                        timeMap[item]!!.forEach {
                            if (it.goods_attr == this@AttrDialog.attr) {
                                showGoodsData(it)
                                isCan = true
                            }
                        }
                        // No item with the current attribute for this date: fall back to its first item
                        if (!isCan) {
                            if (timeMap[item].isNullOrEmpty() == false) {
                                this@AttrDialog.attr = timeMap[item]?.get(0)?.goods_attr
                                showGoodsData(timeMap[item]!![0])
                            }
                        }
                        attrAdapter.notifyDataSetChanged()
                        this@AttrDialog.time = item
                        timeAdapter.notifyDataSetChanged()
                    }

                })
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewTime).adapter = timeAdapter
    }

    /**
     * Must be called by the owner to display the dialog; it only starts the load of related items
     * for data.goods_id, and showData() shows the dialog once they arrive.
     */
    fun request() {
        attrData._refreshData(data.goods_id)
    }

    /**
     * Rebuilds the id, attribute and date indexes from scratch on each load, so repeated requests
     * do not accumulate items.
     */
    private fun showData(list: MutableList<GetGoodsRelevantEntity.Item>) {
        map.clear()
        attrMap.clear()
        timeMap.clear()
        list.forEach {
            map[it.goods_id] = it
            if (attrMap[it.goods_attr] == null) {
                attrMap[it.goods_attr] = mutableListOf()
            }
            if (timeMap[it.validity_date] == null) {
                timeMap[it.validity_date] = mutableListOf()
            }
            attrMap[it.goods_attr]!!.add(it)
            timeMap[it.validity_date]!!.add(it)
            // The item whose goods_id equals the page's goods becomes the initial selection for
            // both grids.
            if (it.goods_id == data.goods_id) {
                this.attr = it.goods_attr
                this.time = it.validity_date
                showGoodsData(it)
            }
        }
        // attr stays null when no loaded item matches data.goods_id; in that case only a toast
        // appears and the dialog is never shown.
        if (attr == null) {
            activity.showToast("无该商品信息")
        } else {
            attrAdapter._setItemToUpdate(attrMap.keys.toList())
            timeAdapter._setItemToUpdate(timeMap.keys.toList())
            show()
        }
    }

    /**
     * Makes item the current goods and redraws every variant-specific view; it is called on load
     * and on each grid click.
     */
    fun showGoodsData(item: GetGoodsRelevantEntity.Item) {
        goods = item
        findViewById<ImageView>(R.id.iv_goods).apply {
            Glide.with(this).load(item.goods_img).into(this)
        }
        findViewById<ImageView>(R.id.iv_country).apply {
            Glide.with(this).load(data.county_logo).into(this)
        }
        val goodsTitle = _Span.newSpan(item.goods_name)
                .append(" ")
                .append(item.goods_attr).setTextSize(13)
                .setTextColor(Color.GRAY).build()
        findViewById<TextView>(R.id.tv_goodsTitle).text = goodsTitle
        findViewById<TextView>(R.id.tv_salePrice).text = "平台价: ¥${item.totalMoneyMin}"
        findViewById<TextView>(R.id.tv_minPerMoney).text = "折合单价:¥${item.min_per_money}"
        findViewById<TextView>(R.id.tv_goodsSn).text = "货号:${item.goods_sn}"
        // Placeholder until the countData callback replaces it; the confirm button keeps its
        // previous enabled state until then.
        findViewById<TextView>(R.id.tv_inventory).text = "库存:..."
        countData._refreshData(item.goods_sn)
        // Switching variant resets the quantity to the new item's minimum rather than carrying the
        // old count over.
        count = item.min_num
        findViewById<TextView>(R.id.tv_count).text = count.toString()
        // Earnings appear only for UserInfoManager.isBoss; otherwise the view is hidden, and the
        // branches below may hide it as well.
        if (UserInfoManager.isBoss) {
            findViewById<TextView>(R.id.tv_earnings).text = "¥${item.earnings}"
        } else {
            findViewById<TextView>(R.id.tv_earnings).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_market).text = "建议零售价:¥${item.totalMoneyMax}"
        findViewById<TextView>(R.id.tv_tax).text = "(含税:¥${item.totalTaxFeeMax})"
        // Chain goods and trade_mode "0" or "2" hide earnings, tax and suggested retail price;
        // other modes keep whatever the boss check left visible.
        if (data!!.is_chain_goods == "1") {
            findViewById<TextView>(R.id.tv_earnings).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tax).visibility = View.GONE
            findViewById<TextView>(R.id.tv_market).visibility = View.GONE
            findViewById<TextView>(R.id.tv_earnings).text = "¥0.00"
        } else when (data.trade_mode) {
            "0", "2" -> {
                findViewById<TextView>(R.id.tv_earnings).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tax).visibility = View.GONE
                findViewById<TextView>(R.id.tv_market).visibility = View.GONE
                findViewById<TextView>(R.id.tv_earnings).text = "¥0.00"
            }
        }
    }


    /**
     * Routes the dialog's own buttons; tv_count opens a numeric input, while tv_add and tv_minus
     * step by num_step.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_confirm -> {
                // The quantity is checked against min_num again here because an item's minimum may
                // be larger than the count shown.
                if (count == 0) {
                    activity.showToast("商品库存不足")
                } else {
                    if (count < goods!!.min_num) {
                        activity.showToast("商品库存最低购买数量不足")
                    } else {
                        if (data.is_chain_goods == "1") {
                            // The share screen receives the chain flag, the trade mode, the
                            // selected goods_id and the quantity, all passed as strings under
                            // these keys.
                            context.startActivity<ShareOrderActivity>("JASJFSALFJSA" to data.is_chain_goods, "ASDA" to data.trade_mode.toString(), "EXTRA-ID" to goods!!.goods_id, "data" to count.toString())
                        } else when (data.trade_mode) {
                            "0" -> {
                                if (isAdd) {
                                    // The cart request runs in the background; the dismiss() below
                                    // closes the dialog at once, and the addData listener shows
                                    // the server message when the reply arrives.
                                    refreshDataForMap(addData, "goods_id" to goods!!.goods_id!!, "num" to count)
                                } else {
                                    context.startActivity<ConfirmOrderActivity>("EXTRA-ID" to goods!!.goods_id, "data" to count.toString())
                                }
                            }
                            else -> {
                                context.startActivity<ShareOrderActivity>("JASJFSALFJSA" to data.is_chain_goods, "ASDA" to data.trade_mode.toString(), "EXTRA-ID" to goods!!.goods_id, "data" to count.toString())
                            }
                        }
                        dismiss()
                    }
                }
            }
            R.id.tv_add -> {
                // A max_num of 0 means no upper limit. E.g. count 2, num_step 3, max_num 4 gives a
                // target of 5, which is refused with a toast.
                val targetCount = count + goods!!.num_step
                if (goods!!.max_num != 0) {
                    if (targetCount > goods!!.max_num) {
                        activity.showToast("超过最大购买数量")
                        return
                    }
                }
                // The stock limit is the product_number set by the latest stock response for this
                // item.
                if (targetCount > goods!!.product_number) {
                    activity.showToast("商品库存不足")
                    return
                }
                count = targetCount
                findViewById<TextView>(R.id.tv_count).text = count.toString()
            }
            R.id.tv_minus -> {
                // Stepping below min_num is ignored silently, with no toast.
                val targetCount = count - goods!!.num_step
                if (targetCount < goods!!.min_num) {
                    return
                }
                if (targetCount > goods!!.product_number) {
                    activity.showToast("商品库存不足")
                    return
                }
                count = targetCount
                findViewById<TextView>(R.id.tv_count).text = count.toString()
            }
            R.id.tv_tax -> {
                // The tax-rule alert is shown only once UserInfoManager.config has been loaded; a
                // null rule shows an empty message.
                if (UserInfoManager.config != null) {
                    activity.alert {
                        title = "税金规则"
                        message = UserInfoManager.config!!.goods_tax_rule ?: ""
                        okButton { }
                    }.show()
                }
            }
            R.id.tv_count -> {
                // Opens a numeric input dialog whose value is validated in the OK handler before
                // it replaces count.
                val view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_int, null, false)
                val input = view.findViewById<EditText>(R.id.edit_message)
                input.hint = "请输入"
                activity.alert {
                    customView = view
                    okButton {
                        try {
                            // toInt() throws on empty, non-numeric or out-of-range text, and the
                            // catch below turns that into a toast.
                            val clickBuyCount = input.text.toString().toInt()
                            if (clickBuyCount <= 0) {
                                Toast.makeText(context, "请输入正确购买数量", Toast.LENGTH_SHORT).show()
                                return@okButton
                            }
                            if (clickBuyCount < goods!!.min_num) {
                                Toast.makeText(context, "最少购买${goods!!.min_num}", Toast.LENGTH_SHORT).show()
                                return@okButton
                            }
                            if (goods!!.max_num != 0) {
                                if (clickBuyCount > goods!!.max_num) {
                                    activity.showToast("超过最大购买数量")
                                    return@okButton
                                }
                            }
                            if (clickBuyCount > goods!!.product_number) {
                                activity.showToast("商品库存不足")
                                return@okButton
                            }
                            // Quantities above the minimum must be reached in whole steps: with
                            // min_num 2 and num_step 3, 5 passes ((5-2)%3 == 0) but 6 is rejected.
                            // A num_step of 0 makes the modulo throw, which lands in the catch.
                            if (clickBuyCount != goods!!.min_num) {
                                if ((clickBuyCount - goods!!.min_num) % goods!!.num_step != 0) {
                                    activity.showToast("请输入正确购买数量")
                                    return@okButton
                                }
                            }
                            count = clickBuyCount
                            findViewById<TextView>(R.id.tv_count).text = count.toString()
                        } catch (e: Exception) {
                            Toast.makeText(context, "输入正确的数字", Toast.LENGTH_SHORT).show()
                        }
                    }
                    cancelButton { }
                }.show()
                // The keyboard is requested after show(), once the input view is attached to the
                // alert.
                _EditTexts._showInputMethod(input)
            }
        }
    }
}
