/*
 * Binds recommended goods into home-list rows, filling images, a name span, price ranges, tax
 * lines and an earnings price that only boss users see. Holders are reused, so each visibility
 * choice is set in both branches; otherwise views from an earlier goods would stay visible. Prices
 * that depend on the user read UserInfoManager.isBoss at bind time. Tapping the tax icon reads
 * UserInfoManager.config when the tap happens. Tapping a row opens GoodsDetailActivity with the
 * goods id.
 */
package com.selsaza.bluebox.adapter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.Constant
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseRecyclerAdapter
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.ui.goods.GoodsDetailActivity
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Span
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

/**
 * activity shows the tax-rule alert and starts the detail screen; isHot defaults to false.
 */
class GoodsAdapter(val activity: Activity, val isHot: Boolean = false) :
    BaseRecyclerAdapter<RecommendEntity.Goods>(R.layout.item_home_goods) {

    override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: RecommendEntity.Goods) {
        // Only hot lists show the tag icon and the description block; the else branch hides them
        // again on reused rows.
        if (isHot) {
            holder.getView<View>(R.id.iv_tag).visibility = View.VISIBLE
            holder.getView<View>(R.id.layout_desc).visibility = View.VISIBLE
        } else {
            holder.getView<View>(R.id.iv_tag).visibility = View.GONE
            holder.getView<View>(R.id.layout_desc).visibility = View.GONE
        }
        val iv_image = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(iv_image).load(goods.goods_img).into(iv_image)
        val iv_logo = holder.getView<ImageView>(R.id.iv_logo)
        Glide.with(iv_logo).load(goods.county_logo).into(iv_logo)
        // Name and spec name are appended into one span after two blank padding characters.
        holder.getView<TextView>(R.id.tv_name).text =
            _Span.newSpan("ㅤㅤ").append(goods.goods_name).append(goods.goods_spec_name)
                .setTextSize(12).setTextColor(Color.GRAY).build()

        // 商品原价
        holder.getView<TextView>(R.id.tv_market).text =
            "¥${goods.totalMoneyMin}~${goods.totalMoneyMax}"
        // 商品含税价
        if (goods.totalTaxFeeMin == null) {
            // INVISIBLE keeps the tax text and icon's space in the layout, so the row does not
            // shift when the minimum tax is null.
            holder.getView<TextView>(R.id.tv_tax).visibility = View.INVISIBLE
            holder.getView<View>(R.id.iv_tax).visibility = View.INVISIBLE
            // No untaxed price either: tv_source may hold the previous goods' one.
            holder.getView<TextView>(R.id.tv_source).text = ""
        } else {
            holder.getView<TextView>(R.id.tv_tax).visibility = View.VISIBLE
            holder.getView<View>(R.id.iv_tax).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_tax).text =
                "(含税:¥${goods.totalTaxFeeMin} ~ ${goods.totalTaxFeeMax})"
            holder.getView<TextView>(R.id.tv_source).text =
                "不含税价:¥${goods.totalMoneyOnlyMin}~${goods.totalMoneyOnlyMax}"
            // 含税点击
            holder.getView<View>(R.id.iv_tax).setOnClickListener {
                // With no config loaded the tap does nothing; a null goods_tax_rule shows an empty
                // message.
                if (UserInfoManager.config != null) {
                    activity.alert {
                        title = "税金规则"
                        message = UserInfoManager.config!!.goods_tax_rule ?: ""
                        positiveButton(android.R.string.ok) {}
                    }.show()
                }
            }
        }

        // Non-control goods, and control goods with control_status "1", show the untaxed line and,
        // for boss users, the earnings price. Every other control status collapses the ranges to
        // their maximum and hides both views.
        if ("1" == goods.is_control_goods) {
            when (goods.control_status) {
                "1" -> {
                    holder.getView<View>(R.id.tv_source).visibility = View.VISIBLE
                    if (UserInfoManager.isBoss) {
                        holder.getView<TextView>(R.id.tv_price).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_price).text = "¥${goods.earnings}"
                    } else {
                        holder.getView<TextView>(R.id.tv_price).visibility = View.GONE
                    }
                }
                else -> {
                    // Example: a tax range of 1.5 to 3 becomes "(含税:¥3)", and a price range of 10
                    // to 20 becomes "¥20", replacing the range text set above.
                    holder.getView<TextView>(R.id.tv_tax).text = "(含税:¥${goods.totalTaxFeeMax})"
                    holder.getView<TextView>(R.id.tv_market).text = "¥${goods.totalMoneyMax}" // 商品原的多标签最大值
                    holder.getView<TextView>(R.id.tv_price).visibility = View.GONE
                    holder.getView<View>(R.id.tv_source).visibility = View.GONE
                }
            }
        } else {
            holder.getView<View>(R.id.tv_source).visibility = View.VISIBLE
            if (UserInfoManager.isBoss) {
                holder.getView<TextView>(R.id.tv_price).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_price).text = "¥${goods.earnings}"
            } else {
                holder.getView<TextView>(R.id.tv_price).visibility = View.GONE
            }
        }

        // 商品点击事件
        holder.rootView.setOnClickListener {
            // The goods id goes under Constant.EXTRA_DATA, the key the detail screen reads.
            activity.startActivity<GoodsDetailActivity>(Constant.EXTRA_DATA to goods.goods_id)
        }
    }
}
