/*
 * Fills the goods rows nested inside one order row of OrderAdapter with name, price, count,
 * attributes and image. It also shows extras that depend on the user and on the enclosing order.
 * It reads the order for return state, trade mode, chain flag and staff name. It reads the outer
 * adapter for the activity or fragment that opens the order detail screen. Each optional view is
 * explicitly shown, hidden or cleared on every bind, because rows are rebound with other goods.
 */
package com.selsaza.bluebox.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.momtime.store.R
import com.selsaza.bluebox.entity.order.OrderListEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder

import com.selsaza.bluebox.ui.order.OrderDetailActivity

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivityForResult

class OrderGoodsAdapter(private val orderAdapter: OrderAdapter,private val order: OrderListEntity.X, layoutId: Int, goods: List<OrderListEntity.Goods>) :
        _BaseRecyclerAdapter<OrderListEntity.Goods>(layoutId,goods){
    override fun bindViewHolder(holderView: _ViewHolder, position: Int, t: OrderListEntity.Goods) {
        holderView.getView<TextView>(R.id.tv_title).text = t.goods_name
        holderView.getView<TextView>(R.id.tv_price).text = "¥${t.goods_price}"
        holderView.getView<TextView>(R.id.tv_count).text = "×${t.goods_number}"
        holderView.getView<TextView>(R.id.tv_attr).text = t.goods_attr
        val imageView = holderView.getView<ImageView>(R.id.iv_image)
        Glide.with(imageView).load(t.goods_img).into(imageView)
        // Only a boss sees the refund label and the order total; for anyone else both are hidden.
        val boss = UserInfoManager.isBoss
        if (boss){
            if (order.have_return == "1"){
                holderView.getView<TextView>(R.id.tv_refund).visibility = View.VISIBLE
            }else{
                holderView.getView<TextView>(R.id.tv_refund).visibility = View.GONE
            }
            // The total is the order's separate_money, repeated on each goods row; trade modes "0"
            // and "2" hide it, and any other mode, null included, shows it.
            holderView.getView<TextView>(R.id.tv_total_money).text = "¥${order.separate_money}"
            if (order.trade_mode == "0" || order.trade_mode == "2"){
                holderView.getView<TextView>(R.id.tv_total_money).visibility = View.GONE
            }else{
                holderView.getView<TextView>(R.id.tv_total_money).visibility = View.VISIBLE
            }
        }else{
            holderView.getView<TextView>(R.id.tv_refund).visibility = View.GONE
            holderView.getView<TextView>(R.id.tv_total_money).visibility = View.GONE
        }
        // Tag icon: chain goods and trade modes "0"/"2" share one icon, mode "1" has its own
        if (order.is_chain_goods == "1"){
            holderView.getView<ImageView>(R.id.iv_tag).setImageResource(com.selsaza.bluebox.R.drawable.icon_goods_tag_ybmy)
            holderView.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
        }else{
            // A null trade mode becomes "" and matches no case, so the tag is hidden, as the row may be reused.
            when(order.trade_mode?:""){
                "1" -> {
                    holderView.getView<ImageView>(R.id.iv_tag).setImageResource(com.selsaza.bluebox.R.drawable.icon_goods_tag_bsmy)
                    holderView.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                }
                "0","2" -> {
                    holderView.getView<ImageView>(R.id.iv_tag).setImageResource(com.selsaza.bluebox.R.drawable.icon_goods_tag_ybmy)
                    holderView.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                }
                else -> {
                    holderView.getView<ImageView>(R.id.iv_tag).visibility = View.GONE
                }
            }
        }
        // The staff name goes only on the last goods row. With three goods, itemCount is 3 and
        // only position 2 gets it. Every other row is set to an empty string so a reused view
        // keeps no old name.
        if(!order.staff_name.isNullOrBlank() && position == itemCount-1 ){
            holderView.getView<TextView>(com.selsaza.bluebox.R.id.tv_staffName).text = "店员:${order.staff_name}"
        }else{
            holderView.getView<TextView>(com.selsaza.bluebox.R.id.tv_staffName).text = ""
        }
        // Tapping a goods row opens the same detail screen with the same request code 22 and
        // order_id as tapping the order row, so both taps act alike.
        holderView.rootView.setOnClickListener {
            if (orderAdapter.fragment == null){
                orderAdapter.activity.startActivityForResult<OrderDetailActivity>(22,"data" to order.order_id)
            }else{
                orderAdapter.fragment.startActivityForResult<OrderDetailActivity>(22,"data" to order.order_id)
            }
        }
    }

}
