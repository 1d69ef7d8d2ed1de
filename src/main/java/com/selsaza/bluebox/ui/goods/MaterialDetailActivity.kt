/*
 * Shows one material item, identified by the "EXTRA-ID" string extra. It fetches the item's info
 * and fills the dealer, goods, price, tag, text and image-pager views. It also sends a separate
 * click-count request with the same id. The detail request's completion callback hands the info to
 * initData. initData fills the views and sets up a page counter, plus a tap that opens
 * GoodsDetailActivity.
 */
package com.selsaza.bluebox.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.material.MaterialInfoEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span
import kotlinx.android.synthetic.main.activity_material_detail.*
import org.jetbrains.anko.startActivity

class MaterialDetailActivity : BaseActivity() {

    lateinit var id: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_detail)
        // The id must be read before initRequest, because both requests use it. A null intent or a
        // missing extra throws here, during creation.
        id = intent?.getStringExtra("EXTRA-ID") ?: throw NullPointerException()
        initRequest()
    }

    private fun initRequest() {

        val data = LoadData<MaterialInfoEntity>(Api.GoodsMaterialInfo, this)
        data._setOnLoadingListener(object : LoadingHelper<MaterialInfoEntity>(layout_context, data) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<MaterialInfoEntity>) {
                // A null info throws, so initData never receives null.
                val info = result.data.info ?: throw NullPointerException()
                initData(info)
            }
        })
        data._refreshData(id)

        // A second request with no loading listener. It only sends the id to Api.AddClickNum, and
        // its result is not read here.
        LoadData<Any>(Api.AddClickNum).apply {
            _refreshData(id)
        }
    }

    private fun initData(entity: MaterialInfoEntity.Info) {
        Glide.with(iv_logo).load(entity.dealers_img).into(iv_logo)
        tv_dealersName.text = entity.dealers_name
        tv_date.text = entity.created_at_str

        Glide.with(iv_goods).load(entity.goods_img).into(iv_goods)
        tv_goodsName.text = entity.goods_name
        tv_guidePrice.text = "¥" + entity.totalMoneyStr
        tv_totalTaxFee.text = "(含税¥${entity.totalTaxFeeStr})"

        tv_eye.text = entity.click_num
        // All keywords go inside one pair of # signs and are colored, then the title follows in
        // the default color. For example, keywords ["a","b"] with title "T" give "#a,b#T".
        tv_tag.text = _Span.newSpan("#" + entity.keywords.joinToString(",") + "#")
                .setTextColor(Color.parseColor("#2F61B8"))
                .append(entity.title)
                .build()
        tv_content.text = entity.content
        // Earnings appear only for UserInfoManager.isBoss. Otherwise the view is GONE, so it takes
        // no space.
        if (UserInfoManager.isBoss) {
            tv_earnings.text = "赚¥${entity.earnings}"
        } else {
            tv_earnings.visibility = View.GONE
        }
        // Creates one page per URL in img_arr, each inflated from item_grid_material.
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_grid_material, entity.img_arr) {
            override fun bindViewHolder(vh: _ViewsHolder, position: Int, url: String) {
                val iv_image = vh.getView<ImageView>(R.id.iv_image)
                Glide.with(iv_image).load(url).into(iv_image)
            }

        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // position is zero-based, hence the +1. Selecting the third of five images gives
                // position 2, which shows "3/5".
                tv_count.text = "${position + 1}/${entity.img_arr.size}"
            }

        })
        // Sets the counter for the first page here, before the user has changed pages.
        tv_count.text = "${1}/${entity.img_arr.size}"

        layout_goods.setOnClickListener {
            // The goods id is passed under the key "data".
            startActivity<GoodsDetailActivity>("data" to entity.goods_id)
        }
    }

}
