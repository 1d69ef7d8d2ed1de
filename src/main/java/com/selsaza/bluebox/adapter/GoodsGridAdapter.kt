/*
 * Binds goods into grid cells with images, a name span, the lowest per-label price, a trade tag
 * and a control tag, and gives R.layout.layout_empty as its empty layout. Every tag's visibility
 * is set on each bind, because cells are reused. Tapping a cell opens GoodsDetailActivity with the
 * goods id under Constant.EXTRA_DATA.
 */
package com.selsaza.bluebox.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.Constant
import com.selsaza.bluebox.R
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.ui.goods.GoodsDetailActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Span
import org.jetbrains.anko.startActivity

class GoodsGridAdapter : _BaseRecyclerAdapter<RecommendEntity.Goods>(R.layout.item_grid_goods) {

    override fun getEmptyLayoutResource() = R.layout.layout_empty

    override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: RecommendEntity.Goods) {
        val iv_image = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(iv_image).load(goods.goods_img).into(iv_image)
        val iv_logo = holder.getView<ImageView>(R.id.iv_logo)
        Glide.with(iv_logo).load(goods.county_logo).into(iv_logo)
        holder.getView<TextView>(R.id.tv_name).text =
                _Span.newSpan("ㅤㅤ").append(goods.goods_name).append(goods.goods_spec_name)
                        .setTextSize(12).setTextColor(Color.GRAY).build()
        holder.getView<TextView>(R.id.tv_market).text = "¥${goods.min_per_money}" //多标签的最小值

        // Chain goods always get the icon_goods_tag_ybmy tag, whatever their trade_mode. Otherwise
        // trade_mode "0" and "2" share that drawable, and "1" gets icon_goods_tag_bsmy.
        if ("1" == goods.is_chain_goods) {//1 连锁商品
            holder.getView<ImageView>(R.id.iv_tag2).setImageResource(R.drawable.icon_goods_tag_ybmy)
            holder.getView<ImageView>(R.id.iv_tag2).visibility = View.VISIBLE
        } else {
            // Any trade_mode other than "0", "1" or "2" hides iv_tag2, which may hold the tag of
            // the holder's previous binding.
            when (goods.trade_mode) {
                "0", "2" -> {
                    holder.getView<ImageView>(R.id.iv_tag2).setImageResource(R.drawable.icon_goods_tag_ybmy)
                    holder.getView<ImageView>(R.id.iv_tag2).visibility = View.VISIBLE
                }
                "1" -> {
                    holder.getView<ImageView>(R.id.iv_tag2).setImageResource(R.drawable.icon_goods_tag_bsmy)
                    holder.getView<ImageView>(R.id.iv_tag2).visibility = View.VISIBLE
                }
                else -> holder.getView<ImageView>(R.id.iv_tag2).visibility = View.GONE
            }
        }
        if ("1" == goods.is_control_goods) {
            // Only control goods show iv_tag; the else branch hides it on reused cells.
            holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
        } else {
            holder.getView<ImageView>(R.id.iv_tag).visibility = View.GONE
        }

        holder.rootView.setOnClickListener {
            // The clicked view's context starts the activity, so the adapter needs no Activity
            // passed in.
            it.context.startActivity<GoodsDetailActivity>(Constant.EXTRA_DATA to goods.goods_id)
        }
    }
}
