/*
 * Binds each order to a list row: order number, a status text chosen by return state, a nested
 * list of its goods, and a tap that opens OrderDetailActivity with the order_id under the key
 * "data". The optional fragment decides who launches the detail screen. When a fragment is given,
 * the result comes back to that fragment, and otherwise to the activity. OrderGoodsAdapter reads
 * both properties to launch the same screen from its own rows.
 */
package com.selsaza.bluebox.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.order.OrderListEntity
import com.selsaza.bluebox.ui.order.OrderDetailActivity
import com.selsaza.core.adapter._ViewHolder

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivityForResult

class OrderAdapter(val activity: Activity, val fragment: BaseFragment? = null):
    BaseRecyclerAdapter<OrderListEntity.X>(R.layout.item_order_list){
    override fun bindViewHolder(holder: com.selsaza.core.adapter._ViewHolder, position: Int, order: OrderListEntity.X) {
        holder.getView<TextView>(com.momtime.store.R.id.tv_orderNo).text = "订单:${order.order_sn}"
        // Only the exact string "1" picks the return status text; any other value, null included,
        // falls back to the order's own status text.
        if (order.have_return == "1"){
            holder.getView<TextView>(com.momtime.store.R.id.tv_status).text = order.return_info.re_statu_yo_str
        }else{
            holder.getView<TextView>(com.momtime.store.R.id.tv_status).text = order.order_status_str
        }
        // A fresh goods adapter is built on every bind and is handed this adapter so its rows can
        // reuse the activity or fragment.
        holder.getView<RecyclerView>(com.momtime.store.R.id.recyclerView).adapter = OrderGoodsAdapter(this,order,R.layout.item_order_goods_child, order.goods_list)
        holder.rootView.setOnClickListener {
            if (fragment == null){
                activity.startActivityForResult<OrderDetailActivity>(22,"data" to order.order_id)
            }else{
                fragment.startActivityForResult<OrderDetailActivity>(22,"data" to order.order_id)
            }
        }
    }

}
