/*
 * Shows a grid of goods loaded from Api.GoodsList, filtered by category, brand and attribute
 * values and sorted by one of three fields, with a right-hand drawer for choosing the filters.
 * onViewCreated builds the adapters and click wiring first, then creates the two LoadData objects
 * and makes the first goods request. Filter options are fetched on a filter tap when filterData
 * has no cache, and the load result fills the category and brand lists and opens the drawer.
 * Attribute picks collect in map and become filter_attr only on confirm; every sort tap or confirm
 * re-requests goods with all current fields.
 */
package com.selsaza.bluebox.ui.main

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsGridAdapter
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.entity.goods.SearchFilterAttrEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.goods.GoodsSearchActivity
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener

import kotlinx.android.synthetic.main.fragment_goods.*

import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class GoodsFragment : BaseFragment(), View.OnClickListener {

    private lateinit var goodsData: LoadData<RecommendEntity>        // 商品数据
    private lateinit var filterData: LoadData<SearchFilterAttrEntity>
    /**
     * Selected values per attribute id, with several values allowed per attribute; cleared
     * whenever a category is picked or the filter is reset.
     */
    val map = mutableMapOf<String, MutableSet<String>>()

    /**
     * Each of these is passed under its own key by refreshData and stays null until the user sets
     * it.
     */
    private var category_id: String? = null
    private var attr_id: String? = null
    private var brand_id: String? = null
    private var order_by: String? = null
    private var order_sort: String? = null
    private var filter_attr: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initRequest so the lateinit adapters already exist when the filter
        // load result calls _setItemToUpdate on them.
        initView()
        initRequest()
    }

    private fun initRequest() {
        goodsData = LoadData(Api.GoodsList, this)
        goodsData._setOnLoadingListener(SimpleRefreshListener(recyclerView, goodsData))

        filterData = LoadData(Api.SearchFilterAttr, this)
        filterData._setOnLoadingListener(object : SimpleRequestListener<SearchFilterAttrEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SearchFilterAttrEntity>) {
                // Opening the drawer here makes the first filter tap show it once data arrives;
                // later taps take the cached branch in onClick instead.
                drawerLayout.openDrawer(Gravity.RIGHT)
                categoryAdapter._setItemToUpdate(result.data.category_list)
                brandAdapter._setItemToUpdate(result.data.brand_list)

            }
        })
        refreshData()
    }

    private fun initView() {
        confirmDialog = AlertConfirmDialog(activity!!)
        tv_searchEarnings.setOnClickListener(this)      // 收益
        tv_searchPrice.setOnClickListener(this)         // 单价
        tv_searchSaleNum.setOnClickListener(this)       // 销量
        tv_filter.setOnClickListener(this)              // 筛选
        tv_confirm.setOnClickListener(this)             // 确认
        tv_reset.setOnClickListener(this)               // 重置
        tv_search.setOnClickListener(this)              // 搜索

        recyclerView.adapter = GoodsGridAdapter()

        categoryAdapter = object : _BaseRecyclerAdapter<SearchFilterAttrEntity.Category>(R.layout.item_grid_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, category: SearchFilterAttrEntity.Category) {
                holder.getView<TextView>(R.id.tv_name).text = category.cat_name
                // Selection is drawn from category_id, so the click below re-binds every row to
                // move the highlight.
                holder.rootView.isSelected = category_id == category.cat_id
                holder.rootView.setOnClickListener {
                    category_id = category.cat_id
                    // The old attribute picks are dropped because the attribute list is replaced
                    // by the new category's; attr_id becomes its first attribute's id, or null if
                    // the category has none.
                    map.clear()

                    attr_id = category.attr_list.firstOrNull()?.attr_id
                    attrAdapter._setItemToUpdate(category.attr_list)
                    notifyDataSetChanged()
                }
            }
        }
        recyclerViewCategory.adapter = categoryAdapter

        brandAdapter = object : _BaseRecyclerAdapter<SearchFilterAttrEntity.Brand>(R.layout.item_grid_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: SearchFilterAttrEntity.Brand) {
                holder.getView<TextView>(R.id.tv_name).text = t.brand_name
                // Brand is single-choice: tapping a brand replaces brand_id, and tapping the
                // selected one again leaves it selected.
                holder.rootView.isSelected = brand_id == t.brand_id
                holder.rootView.setOnClickListener {
                    brand_id = t.brand_id
                    notifyDataSetChanged()
                }
            }
        }
        recyclerViewBrand.adapter = brandAdapter

        attrAdapter = object : _BaseRecyclerAdapter<SearchFilterAttrEntity.Attr>(R.layout.item_popup_filter) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, attr: SearchFilterAttrEntity.Attr) {
                holder.getView<TextView>(R.id.tv_title).text = attr.attr_name
                val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
                // A new inner adapter is built on every bind of an attribute row, listing that
                // attribute's values.
                recyclerView.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_select, attr.attr_values) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, t: String) {
                        holder.getView<TextView>(R.id.tv_name).text = t
                        // The highlight comes from map, so it survives rebinding as long as map is
                        // not cleared.
                        holder.rootView.isSelected = map[attr.attr_id]?.contains(t) ?: false
                        holder.rootView.setOnClickListener {
                            // Toggles the value in the set and updates the view directly without
                            // notifying the adapter. Removing the last value leaves an empty set
                            // under that key, which adds nothing to filter_attr on confirm.
                            map[attr.attr_id]?.run {
                                // 多选
                                if (contains(t)) {
                                    remove(t)
                                    holder.rootView.isSelected = false
                                } else {
                                    add(t)
                                    holder.rootView.isSelected = true
                                }
                            } ?: run {
                                // First pick for this attribute creates its set.
                                map[attr.attr_id] = mutableSetOf(t)
                                holder.rootView.isSelected = true
                            }
                        }
                    }
                }
            }
        }
        recyclerViewAttr.adapter = attrAdapter
    }


    private lateinit var categoryAdapter: _BaseRecyclerAdapter<SearchFilterAttrEntity.Category>
    private lateinit var attrAdapter: _BaseRecyclerAdapter<SearchFilterAttrEntity.Attr>
    private lateinit var brandAdapter: _BaseRecyclerAdapter<SearchFilterAttrEntity.Brand>

    /**
     * Sends the current category, brand, sort and attribute filter to goodsData through
     * refreshDataForMap; called on first load, after each sort tap and on confirm.
     */
    private fun refreshData() {
        refreshDataForMap(goodsData, "cat_id" to category_id, "brand_id" to brand_id,
                "order_by" to order_by, "order_sort" to order_sort, "filter_attr" to filter_attr)
    }

    private lateinit var confirmDialog: AlertConfirmDialog
    override fun onClick(v: View?) {
        when (v?.id) {
            // The three sort buttons share one pattern. The first tap on a field clears the view's
            // selection and sorts desc; each further tap on the same field flips it, so earnings
            // goes desc, asc, desc. Only the tapped view's selected state is changed.
            R.id.tv_searchEarnings -> {     // 收益
                if ("earnings" == order_by) {
                    v.isSelected = !v.isSelected
                    order_sort = if (v.isSelected) "asc" else "desc"
                } else {
                    v.isSelected = false
                    order_sort = "desc"
                }
                order_by = "earnings"
                refreshData()
            }
            R.id.tv_searchPrice  -> {       // 单价
                if ("u_price" == order_by) {
                    v.isSelected = !v.isSelected
                    order_sort = if (v.isSelected) "asc" else "desc"
                } else {
                    v.isSelected = false
                    order_sort = "desc"
                }
                order_by = "u_price"
                refreshData()
            }
            R.id.tv_searchSaleNum -> {      // 销量
                if ("sale_num" == order_by) {
                    v.isSelected = !v.isSelected
                    order_sort = if (v.isSelected) "asc" else "desc"
                } else {
                    v.isSelected = false
                    order_sort = "desc"
                }
                order_by = "sale_num"
                refreshData()
            }
            R.id.tv_filter -> {             // 筛选
                // With cached filter options the drawer opens at once; otherwise the load starts
                // and its listener opens the drawer.
                if (filterData._hasCache()) {
                    drawerLayout.openDrawer(Gravity.RIGHT)
                } else {
                    filterData._loadData()
                }

            }
            R.id.tv_confirm -> {            // 确认
                drawerLayout.closeDrawer(Gravity.RIGHT)
                // One JSON object per selected value, so map {"5": {"red", "blue"}} becomes
                // [{"attr_id":"5","attr_values":"red"},{"attr_id":"5","attr_values":"blue"}].
                filter_attr = if (map.isNullOrEmpty()) null
                else {
                    val array = JSONArray()
                    for (attrPair in map) {
                        map[attrPair.key]?.forEach { value ->
                            val obj = JSONObject()
                            obj.put("attr_id", attrPair.key)
                            obj.put("attr_values", value)
                            array.put(obj)
                        }

                    }
                    // If every set in map is empty, no objects were added and the filter is
                    // dropped rather than sent as an empty array.
                    if (array.length() == 0) null else array.toString()
                }

                refreshData()
            }
            R.id.tv_reset -> {                          // 重置
                // Reset clears the drawer choices and empties the attribute list but makes no
                // request and leaves order_by, order_sort and filter_attr as they were; the next
                // confirm rebuilds filter_attr from the cleared map.
                category_id = null
                brand_id = null
                map.clear()
                categoryAdapter.notifyDataSetChanged()
                brandAdapter.notifyDataSetChanged()
                attrAdapter._clearItemToUpdate()
            }
            R.id.tv_search -> {
                // Opens the search screen with no extras; none of this fragment's filters are
                // passed on.
                requireActivity().startActivity<GoodsSearchActivity>()
            }
        }
    }
}
