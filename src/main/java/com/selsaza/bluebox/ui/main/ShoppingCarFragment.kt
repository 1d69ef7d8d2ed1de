/*
 * Shows the shopping cart as a three-level list of groups, brands and goods, and sends each
 * quantity, selection and delete change to the server through one LoadData per endpoint. Every
 * change request carries an extras array whose second entry is an ItemExe. The matching load
 * listener runs it once the request completes, so rows and counters change only after the server
 * answers. Quantity and delete completions then reload the whole cart, while selection completions
 * update the payable total from the response. Views are bound in initView before the requests are
 * built in initRequest; this works because listeners reach the LoadData fields only when a click
 * or refresh fires, and onResume starts the first load.
 */
package com.selsaza.bluebox.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.goods.CarsEntity
import com.selsaza.bluebox.entity.goods.TotalFeeEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.goods.GoodsDetailActivity
import com.selsaza.bluebox.ui.goods.ShoppingCarActivity
import com.selsaza.bluebox.ui.order.ConfirmOrderActivity
import com.selsaza.bluebox.util.refreshDataForExtraMap
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.widget.view._TextView
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * Also serves as the click listener for the confirm button, handled in onClick.
 */
class ShoppingCarFragment : BaseFragment() {

    /**
     * Loads the full cart; its result sets the total and count texts, the pay and count bars, and
     * the top-level adapter.
     */
    private lateinit var carData: LoadData<CarsEntity>
    /**
     * Sends a new quantity for one cart line; completion runs the item callback and reloads the
     * cart.
     */
    private lateinit var numData: LoadData<VoidEntity>
    /**
     * Deletes one cart line; its completion handler runs the callback and reloads the cart without
     * reading the response body.
     */
    private lateinit var delData: LoadData<TotalFeeEntity>
    /**
     * Sets is_select for one or more cart lines at once; its response supplies the new payable
     * total.
     */
    private lateinit var selectData: LoadData<TotalFeeEntity>
    /**
     * Clears the cart; completion only runs the callback passed in extras, with no cart reload.
     */
    private lateinit var clearData: LoadData<VoidEntity>
    /**
     * Top-level adapter over cart groups; onClick also scans its listData to check that some goods
     * are selected.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<CarsEntity.X>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shopping_car, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because it reads view!! and installs the adapter that the cart
        // listener later fills.
        initView()
        initRequest()
    }

    @SuppressLint("SetTextI18n")
    private fun initRequest() {
        // Each LoadData is tied to this fragment and one Api, and its listener is shared by every
        // request sent through it, so the per-row work travels with each request in extras.
        numData = LoadData(Api.ChangeNum, this)
        numData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            // extras[0] is the group and extras[1] the ItemExe built at the click site; the local
            // count is set first, then the cart is reloaded so the total and goods count catch up.
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                (request.extras[1] as ItemExe).exe()
                refreshDataForMap(carData)
            }
        })
        delData = LoadData(Api.DelCart, this)
        delData._setOnLoadingListener(object : SimpleRequestListener<TotalFeeEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<TotalFeeEntity>
            ) {
                (request.extras[1] as ItemExe).exe()
                // The cart is reloaded, so the total and the goods count follow the delete.
                refreshDataForMap(carData)
            }
        })
        selectData = LoadData(Api.ChangeSelect, this)
        selectData._setOnLoadingListener(object : SimpleRequestListener<TotalFeeEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<TotalFeeEntity>
            ) {
                // Only the total text is refreshed here, from the response's totalFee, before the
                // callback flips the check marks; the goods count text keeps its last value.
                view!!.findViewById<TextView>(R.id.tv_total).text =
                    "应付合计:  ¥ ${result.data.totalFee.goods_amount}"
                (request.extras[1] as ItemExe).exe()
            }
        })
        clearData = LoadData(Api.ClearCart, this)
        clearData._setOnLoadingListener(object : SimpleRequestListener<VoidEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VoidEntity>) {
                (request.extras[1] as ItemExe).exe()
            }
        })

        // Built last; the refresh listener and the change listeners call it only when they fire,
        // after this assignment.
        carData = LoadData(Api.GetCarList, this)
        carData._setOnLoadingListener(object : SimpleRequestListener<CarsEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<CarsEntity>
            ) {
                // The pull-to-refresh spinner is stopped on success and on error alike, since
                // autoRefresh in onResume starts it for every load.
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                // A null list counts as empty: the safe call yields null, which is not equal to
                // true, so the pay and count bars are hidden.
                if (result.data.list?.isNotEmpty() == true) {
                    view!!.findViewById<LinearLayout>(R.id.layout_pay).visibility =
                        View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.layout_count).visibility =
                        View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_total).text =
                        "应付合计:  ¥ ${result.data.totalFee.goods_amount}"
                    // goods_count comes from the server as a whole-cart figure, not from counting
                    // the rows bound here.
                    view!!.findViewById<TextView>(R.id.tv_count).text =
                        "共计${result.data.goods_count}件商品"
                } else {
                    view!!.findViewById<LinearLayout>(R.id.layout_pay).visibility =
                        View.GONE
                    view!!.findViewById<LinearLayout>(R.id.layout_count).visibility =
                        View.GONE
                }
                // The adapter is handed the list in both branches, including a null or empty one.
                adapter._setItemToUpdate(result.data.list)
            }

            override fun onLoadError(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<CarsEntity>?,
                isOverTime: Boolean,
                message: String?
            ) {
                // Without this call the spinner would keep turning after a failed cart load.
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        })

    }

    private fun initView() {
        // The back arrow is shown only when the host is ShoppingCarActivity and hidden in any
        // other host.
        if (activity is ShoppingCarActivity)
            view!!.findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.VISIBLE
        else view!!.findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.GONE

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh while a cart load is still running is dropped and its spinner stopped
                // at once, so this path never starts a second overlapping cart load.
                if (carData._isLoading()) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    return
                }
                refreshDataForMap(carData)
            }
        })
        view!!.findViewById<_TextView>(R.id.tv_confirm).setOnClickListener(this)
        // Groups bind brand adapters and each brand row binds a goods adapter; inner adapters are
        // built anew on every bind, so the entity lists, not the adapters, hold the lasting state.
        adapter = object : _BaseRecyclerAdapter<CarsEntity.X>(R.layout.item_list_shopping_car_group) {

            @SuppressLint("SetTextI18n")
            override fun bindViewHolder(
                viewHolder: _ViewHolder,
                position: Int,
                group: CarsEntity.X
            ) {
                viewHolder.getView<TextView>(R.id.tv_name).text = group.cp_name
                // Groups reuse the brand row layout but have no check box of their own.
                viewHolder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                // brandAdapter is declared first and assigned after, so callbacks inside its own
                // object can capture it and remove a brand row; an object expression cannot refer
                // to the variable it initialises.
                var brandAdapter: _BaseRecyclerAdapter<CarsEntity.Brand>? = null
                brandAdapter =
                    object : _BaseRecyclerAdapter<CarsEntity.Brand>(
                        R.layout.item_list_shopping_car_group,
                        group.brand_list
                    ) {
                        // Kept so nested callbacks can reach this brand adapter, because inside
                        // them this points at the inner object instead.
                        val brandAdapterSelf = this
                        override fun bindViewHolder(
                            brandHolder: _ViewHolder,
                            position: Int,
                            brand: CarsEntity.Brand
                        ) {
                            brandHolder.getView<TextView>(R.id.tv_name).text =
                                brand.brand_name
                            // A brand counts as selected when none of its goods has is_select "0":
                            // goods flagged "1","1" give true, "1","0" give false, and an empty
                            // list also gives true. The flag is recomputed on every bind.
                            brand.isSelect = (brand.goods_list.none { it.is_select == "0" })
                            brandHolder.getView<ImageView>(R.id.iv_select).isSelected =
                                brand.isSelect
                            brandHolder.getView<RecyclerView>(R.id.recyclerView).adapter =
                                object :
                                    _BaseRecyclerAdapter<CarsEntity.Goods>(
                                        R.layout.item_list_shopping_car,
                                        brand.goods_list
                                    ) {
                                    // Lets the delete callback remove a row from this goods
                                    // adapter from inside a nested object.
                                    val goodsAdapterSelf = this
                                    override fun bindViewHolder(
                                        holder: _ViewHolder,
                                        i: Int,
                                        goods: CarsEntity.Goods
                                    ) {
                                        val imageView =
                                            holder.getView<ImageView>(R.id.iv_goods)
                                        // Glide is bound to the image view and loads goods_img
                                        // into it.
                                        Glide.with(imageView).load(goods.goods_img)
                                            .into(imageView)
                                        holder.getView<TextView>(R.id.tv_name).text =
                                            goods.goods_name
                                        holder.getView<TextView>(R.id.tv_price).text =
                                            "¥${goods.price}"
                                        holder.getView<TextView>(R.id.tv_attr).text =
                                            goods.goods_attr
                                        // is_select is a string flag, where "1" means selected and
                                        // "0" not.
                                        holder.getView<ImageView>(R.id.iv_select).isSelected =
                                            goods.is_select  == "1"
                                        // Captured by the callbacks below so they can show the new
                                        // count without rebinding the row.
                                        val tv_count = holder.getView<TextView>(R.id.tv_count)
                                        tv_count.text = goods.num.toString()
                                        holder.getView<TextView>(R.id.tv_add)
                                            .setOnClickListener {
                                                // Plus is sent only if max_num is 0 or the stepped
                                                // count stays within it: with num 4, num_step 2 and
                                                // max_num 6, 6 is sent; at num 6 the 8 would exceed
                                                // 6 and the tap does nothing.
                                                if (goods.max_num == 0 || goods.num + goods.num_step <= goods.max_num)
                                                // The request carries the new count while goods.num
                                                // still holds the old one; exe adds the step only
                                                // after the server answers.
                                                refreshDataForExtraMap(
                                                    numData,
                                                    arrayOf(group,
                                                    object : ItemExe() {
                                                        override fun exe() {
                                                            goods.num = goods.num+goods.num_step
                                                            tv_count.text = goods.num.toString()
                                                        }
                                                    }),
                                                    "cart_id" to goods.id,
                                                    "num" to goods.num+ goods.num_step
                                                )
                                            }
                                        // With num 3, num_step 1 and min_num 1, minus sends 2; at
                                        // num 1 the result 0 would fall below min_num, so nothing
                                        // is sent.
                                        holder.getView<TextView>(R.id.tv_minus)
                                            .setOnClickListener {
                                                // Minus is ignored unless the count stays at least
                                                // min_num, as plus is past max_num (0: no limit).
                                                if (goods.num - goods.num_step >= goods.min_num)
                                                    refreshDataForExtraMap(
                                                        numData,
                                                        arrayOf(group,
                                                        object : ItemExe() {
                                                            override fun exe() {
                                                                goods.num =
                                                                    goods.num- goods.num_step
                                                                tv_count.text =
                                                                    goods.num.toString()
                                                            }
                                                        }),
                                                        "cart_id" to goods.id,
                                                        "num" to goods.num- goods.num_step
                                                    )
                                            }
                                        holder.getView<TextView>(R.id.tv_delete)
                                            .setOnClickListener {
                                                // The delete request carries only the cart id; the
                                                // row is removed locally after completion, and the
                                                // cart reload then refreshes totals.
                                                refreshDataForExtraMap(
                                                    delData,
                                                    arrayOf(group,
                                                    object : ItemExe() {
                                                        override fun exe() {
                                                            goodsAdapterSelf._removeItemToUpdate(
                                                                goods
                                                            )
                                                            // When the last goods of a brand is removed, the
                                                            // brand row itself is removed from the brand
                                                            // adapter.
                                                            if (goodsAdapterSelf.itemCount == 0)
                                                                brandAdapter?._removeItemToUpdate(
                                                                    brand
                                                                )
                                                            else {
                                                                // Otherwise the brand flag is recomputed, since
                                                                // deleting the only unselected goods leaves the rest
                                                                // all selected.
                                                                brand.isSelect =
                                                                    (brand.goods_list.none { it.is_select == "0" })
                                                                brandHolder.getView<ImageView>(R.id.iv_select).isSelected= brand.isSelect
                                                            }
                                                        }
                                                    }),
                                                    "cart_id" to goods.id
                                                )
                                            }
                                        holder.getView<ImageView>(R.id.iv_select).setOnClickListener {
                                            // The state is read at click time; the request asks
                                            // for its opposite, and exe flips the goods from this
                                            // same snapshot.
                                            val isSelect = goods.is_select  == "1"
                                            refreshDataForExtraMap(
                                                selectData,
                                                arrayOf(group,
                                                object : ItemExe() {
                                                    override fun exe() {
                                                        if (isSelect) {
                                                            goods.is_select = "0"
                                                            // Unselecting any one goods clears the check of a
                                                            // selected brand.
                                                            if (brand.isSelect) {
                                                                brand.isSelect = false
                                                                brandHolder.getView<ImageView>(R.id.iv_select).isSelected= brand.isSelect
                                                            }
                                                        } else {
                                                            goods.is_select = "1"
                                                            // Selecting one goods checks the brand only when no
                                                            // goods in it is still "0".
                                                            if (brand.goods_list.none { it.is_select == "0" }) {
                                                                brand.isSelect = true
                                                                brandHolder.getView<ImageView>(R.id.iv_select).isSelected= brand.isSelect
                                                            }
                                                        }
                                                        // The goods check is set last, from the flag just
                                                        // written above.
                                                        holder.getView<ImageView>(R.id.iv_select).isSelected =
                                                            goods.is_select  == "1"
                                                    }

                                                }),
                                                "cart_id" to goods.id,
                                                "is_select" to (if (isSelect) "0" else "1")
                                            )
                                        }
                                        // Tapping the count opens a dialog for typing a quantity
                                        // directly instead of stepping.
                                        holder.getView<TextView>(R.id.tv_count).setOnClickListener {
                                            val layout = LayoutInflater.from(it.context)
                                                .inflate(R.layout.dialog_input_int, null, false)
                                            val editText =
                                                layout.findViewById<EditText>(R.id.edit_message)
                                            editText.hint = "请输入"
                                            requireActivity().alert {
                                                customView = layout
                                                positiveButton(android.R.string.ok) {
                                                    try {
                                                        // Empty or non-numeric input makes toInt throw, and
                                                        // the catch below shows a toast instead.
                                                        val value = editText.text.toString().toInt()
                                                        if (value <= 0) {
                                                            showToast("请输入正确购买数量")
                                                            return@positiveButton
                                                        }
                                                        // The checks run in order, and the first failing one
                                                        // shows its toast and leaves the dialog handler with
                                                        // nothing sent.
                                                        if (value < goods.min_num) {
                                                            showToast("最少购买${goods.min_num}")
                                                            return@positiveButton
                                                        }
                                                        // As with plus, a max_num of 0 means no upper limit.
                                                        if (goods.max_num != 0 && value > goods.max_num) {
                                                            showToast("超过最大购买数量")
                                                            return@positiveButton
                                                        }
                                                        // The value must be min_num or min_num plus a
                                                        // multiple of num_step: with min_num 2 and num_step
                                                        // 3, 5 and 8 pass but 6 fails since (6 - 2) % 3 is
                                                        // 1. A num_step of 0 makes the modulo throw, which
                                                        // the catch turns into the number toast.
                                                        if (value != goods.min_num&& ((value - goods.min_num) % goods.num_step) != 0) {
                                                            showToast("请输入正确购买数量")
                                                            return@positiveButton
                                                        }
                                                        // Unlike plus and minus, the typed value is sent as
                                                        // it is, and exe stores it only after completion.
                                                        refreshDataForExtraMap(
                                                            numData,
                                                            arrayOf(group,
                                                            object : ItemExe() {
                                                                override fun exe() {
                                                                    goods.num = value
                                                                    tv_count.text =
                                                                        goods.num.toString()
                                                                }
                                                            }),
                                                            "cart_id" to goods.id,
                                                            "num" to value
                                                        )
                                                    } catch (e: Exception) {
                                                        showToast("输入正确的数字")
                                                    }
                                                }
                                                negativeButton(android.R.string.cancel) {
                                                }
                                            }.show()
                                            // Called after show(), once the dialog holding the
                                            // field has been built.
                                            _EditTexts._showInputMethod(editText)
                                        }
                                        holder.getView<TextView>(R.id.tv_name)
                                            .setOnClickListener {
                                                // Opens the detail screen with goods_id under the
                                                // key "data", which differs from the cart line id
                                                // used in cart requests.
                                                requireActivity().startActivity<GoodsDetailActivity>("data" to goods.goods_id)
                                            }
                                    }
                                }
                            brandHolder.getView<ImageView>(R.id.iv_select)
                                .setOnClickListener {
                                    // All cart line ids of the brand are joined with commas so one
                                    // request sets them all; ids a and b give "a,b".
                                    val ids = mutableListOf<String>()
                                    brand.goods_list.forEach { ids.add(it.id) }
                                    val cartIds = ids.joinToString(",") { it }
                                    // The brand toggles from its current flag: a checked brand
                                    // unchecks all its goods, otherwise all of them are checked.
                                    if (brand.isSelect) {
                                        refreshDataForExtraMap(
                                            selectData,
                                            arrayOf(group,
                                            object :
                                                ItemExe() {
                                                override fun exe() {
                                                    brand.isSelect = false
                                                    brandHolder.getView<ImageView>(R.id.iv_select).isSelected =
                                                        brand.isSelect
                                                    brand.goods_list.forEach {
                                                        it.is_select = "0"
                                                    }
                                                    // Rebinding the brand rows rebuilds each goods
                                                    // adapter from the updated is_select values, so the
                                                    // goods checks follow the brand.
                                                    brandAdapterSelf.notifyDataSetChanged()
                                                }
                                            }),
                                            "cart_id" to cartIds,
                                            "is_select" to "0"
                                        )
                                    } else {
                                        refreshDataForExtraMap(
                                            selectData,
                                            arrayOf(group,
                                            object : ItemExe() {
                                                override fun exe() {
                                                    brand.isSelect = true
                                                    brandHolder.getView<ImageView>(R.id.iv_select).isSelected =
                                                        brand.isSelect
                                                    brand.goods_list.forEach {
                                                        it.is_select = "1"
                                                    }
                                                    brandAdapterSelf.notifyDataSetChanged()
                                                }
                                            }),
                                            "cart_id" to cartIds,
                                            "is_select" to "1"
                                        )
                                    }
                                }
                        }
                    }
                // Each group row gets a fresh brand adapter over its own brand_list.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = brandAdapter
            }


            // Supplies layout_empty as this adapter's empty layout.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                var isSelect = false
                // Any goods with is_select "1" in any group or brand enables checkout; the
                // selection itself is not passed on, as ConfirmOrderActivity is started without
                // extras.
                adapter.listData.forEach { group ->
                    group.brand_list.forEach { brand ->
                        brand.goods_list.forEach { goods ->
                            if (goods.is_select  == "1")
                                isSelect = true
                        }
                    }
                }
                if (!isSelect) {
                    showToast("请选择商品")
                    return
                }
                requireActivity().startActivity<ConfirmOrderActivity>()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // autoRefresh fires the refresh listener set in initView, so the cart is reloaded every
        // time the fragment resumes.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    // Runs once the cart request it was sent with (as extras[1]) completes
    abstract class ItemExe {
        /**
         * Applies the local change for one request; the load listener calls it only on completion
         * and passes no result, so it works only from values captured at the click.
         */
        abstract fun exe()
    }
}
