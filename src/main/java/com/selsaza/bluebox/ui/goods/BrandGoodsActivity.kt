/*
 * Shows one brand's goods in a grid. The brand id comes from the "data" extra, and the title comes
 * from EXTRA_TITLE, falling back to an empty string. A loader for Api.GoodsList gets its refresh
 * listener first and is then started with brand_id.
 */
package com.selsaza.bluebox.ui.goods

import android.content.Intent
import android.os.Bundle

import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsGridAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.refresh.SimpleRefreshListener

import kotlinx.android.synthetic.main.activity_brand_goods.*

class BrandGoodsActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_goods)

        val id = intent.getStringExtra("data")
        tv_titleBar_title.text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""

        recyclerView.adapter = GoodsGridAdapter()

        LoadData<RecommendEntity>(Api.GoodsList,this)
            .apply {
                // Inside apply, this is the loader itself, so the listener drives that same
                // loader.
                _setOnLoadingListener(SimpleRefreshListener(recyclerView,this))
                refreshDataForMap("brand_id" to id)
            }


    }
}
