/*
 * Shows a popup of attribute groups, each with a grid of tappable values, and records the tapped
 * values per attribute id in map. Reset clears the selections and rebinds the list. Confirm turns
 * the selections into a JSON array string, or null if nothing is selected, and passes it to the
 * callback with code 0 before dismissing. showAtLocation supplies the groups and height and then
 * shows the popup.
 */
package com.selsaza.bluebox.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.entity.goods.FilterEntity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.app._BasePopupWindow

import org.json.JSONArray
import org.json.JSONObject

/**
 * 过滤
 */
class FilterPopupWindow(context: Context) : _BasePopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * Keys are attribute ids and values are the selected value strings. The inner adapters fill it
     * and confirm reads it.
     */
    val map = mutableMapOf<String, MutableSet<String>>()
    private lateinit var adapter: _BaseRecyclerAdapter<FilterEntity.X>

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_filter, null, false)
        this.contentView = contentView
        this.isFocusable = true

        contentView.findViewById<View>(R.id.view).setOnClickListener { dismiss() }

        // Rebinding builds each group's inner adapter anew, so every value reads its state from
        // the now-empty map and shows unselected.
        contentView.findViewById<View>(R.id.tv_reset).setOnClickListener {
            map.clear()
            adapter.notifyDataSetChanged()
        }

        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            var result: String? = null
            if (map.isNotEmpty()) {
                val jsonArray = JSONArray()
                // Each selected value becomes its own object. For example, {"5": {"red", "blue"}}
                // yields two objects that both have attr_id "5".
                for ((key, _) in map) {
                    map[key]?.forEach {
                        jsonArray.put(JSONObject().apply {
                            put("attr_id", key)
                            put("attr_values", it)
                        })
                    }
                }
                // Keys whose sets were emptied by deselecting add nothing, so the result stays
                // null rather than "[]".
                if (jsonArray.length() != 0) {
                    result = jsonArray.toString()
                }
            }
            _callBackListener?.callBack(0, result)
            dismiss()
        }

        adapter = object : _BaseRecyclerAdapter<FilterEntity.X>(R.layout.item_popup_filter) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: FilterEntity.X) {
                holder.getView<TextView>(R.id.tv_title).text = item.attr_name

                // A fresh inner adapter is created on every bind, and selection comes from map, so
                // it persists when views are recycled.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_select, item.attr_values) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, t: String) {
                        holder.getView<TextView>(R.id.tv_name).text = t
                        holder.rootView.isSelected = map[item.attr_id]?.contains(t) ?: false

                        holder.rootView.setOnClickListener {
                            // The set for an attribute is created on the first tap in that group.
                            if (map[item.attr_id] == null) {
                                map[item.attr_id] = mutableSetOf()
                            }
                            if (map[item.attr_id]!!.contains(t)) {
                                map[item.attr_id]!!.remove(t)
                                holder.rootView.isSelected = false
                            }
                            else {
                                map[item.attr_id]!!.add(t)
                                holder.rootView.isSelected = true
                            }
                        }
                    }
                }
            }
        }

        contentView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Despite the name, this shows the popup as a drop-down directly below parent with no offset,
     * after applying the height and replacing the groups.
     */
    fun showAtLocation(parent: View?, list: List<FilterEntity.X>, height: Int) {
        this.height = height
        adapter._setItemToUpdate(list)

        showAsDropDown(parent, 0, 0)
    }

}
