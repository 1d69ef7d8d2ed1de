/*
 * Shows a list of goods for one activity id passed in the launching intent. onCreate stores the
 * id, gives the RecyclerView a GoodsAdapter, then starts a LoadData request whose refresh listener
 * is bound to that same RecyclerView.
 */
package com.selsaza.bluebox.ui.active

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.core.refresh.SimpleRefreshListener

class ActiveGoodsActivity : BaseActivity() {

    lateinit var actId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_goods)
        // The !! throws when the intent lacks the "EXTRA-ID" string, so callers must always supply
        // it.
        actId = intent?.getStringExtra("EXTRA-ID")!!
        // initView runs first so the RecyclerView already has its adapter when the request starts.
        initView()
        initRequest()
    }

    private fun initRequest() {
        val data = LoadData<RecommendEntity>(Api.ActFanliGoodsList, this)
        data._setOnLoadingListener(SimpleRefreshListener(findViewById(R.id.recyclerView), data))
        data._refreshData(actId)
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = GoodsAdapter(this)
    }
}
