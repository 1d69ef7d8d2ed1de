/*
 * The home screen fragment fetches about ten endpoints through LoadData objects and writes each
 * result into views, pagers and two recycler adapters from its listener callbacks. initView must
 * run before initRequest, because the callbacks write into the adapters it creates.
 * Pull-to-refresh reloads most loaders. Load-more pages through the recommended goods, then
 * switches to a second recommendation list once the first has no more pages or came back empty.
 * Finished child activities with request codes 22 or 33 reload the active-offer list, and the home
 * response also writes dealer fields into the shared UserInfoManager.
 */
package com.selsaza.bluebox.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.momtime.store.R
import com.selsaza.bluebox.adapter.GoodsAdapter
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.active.ActiveListEntity
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.entity.home.AdEntity
import com.selsaza.bluebox.entity.home.HomeEntity
import com.selsaza.bluebox.entity.home.MessageEntity
import com.selsaza.bluebox.entity.user.StoreInfoEntity
import com.selsaza.bluebox.entity.user.UnReadEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.active.ActiveDetailActivity
import com.selsaza.bluebox.ui.active.ActiveJoinedActivity
import com.selsaza.bluebox.ui.goods.BrandGoodsActivity
import com.selsaza.bluebox.ui.goods.GoodsDetailActivity
import com.selsaza.bluebox.ui.user.MessageCenterActivity
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.bluebox.util.RequestData
import com.selsaza.bluebox.util.loadDataForMap
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Span

import kotlinx.android.synthetic.main.fragment_home.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class HomeFragment : BaseFragment() {
    private lateinit var confirmDialog: AlertConfirmDialog
    private lateinit var gridAdapter: _BaseRecyclerAdapter<HomeEntity.Brand>
    private lateinit var adapter: _BaseRecyclerAdapter<RecommendEntity.Goods>
    /**
     * Primary recommended-goods pager; its refresh replaces the goods adapter's contents.
     */
    private lateinit var goodsData: LoadData<RecommendEntity>
    /**
     * Fallback list whose results are only ever appended to the same adapter after goodsData.
     */
    private lateinit var goodsData2: LoadData<RecommendEntity>
    /**
     * Nullable, unlike the lateinit loaders, because only boss users get an active-offer loader,
     * so every use goes through ?. and a missing loader is skipped.
     */
    private var ingActiveData: LoadData<ActiveListEntity>? = null
    private var newActiveData: LoadData<ActiveListEntity>? = null
    private lateinit var messageData: LoadData<MessageEntity>
    private lateinit var unReadCountData: LoadData<UnReadEntity>
    private lateinit var adTopData: LoadData<AdEntity>
    private lateinit var homeData: LoadData<HomeEntity>
    private lateinit var centerData: LoadData<StoreInfoEntity>
    /**
     * The lambda handed to RequestData reloads the active-offer lists so a newly joined offer
     * switches its card from the join state to the viewing state.
     */
    private val joinData by RequestData<VoidEntity>(Api.ActFanliJoin) {
        newActiveData?._reLoadData(true)
        ingActiveData?._reLoadData(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Order matters: initView sets up the adapters the request callbacks write into, and the
     * refresh and load-more listeners touch lateinit loaders that exist only once initRequest has
     * returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        messageData = LoadData(Api.MsgList, this)
        messageData._setOnLoadingListener(object : SimpleRequestListener<MessageEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<MessageEntity>) {
                val list = result.data.list
                // A null or empty message list hides the banner; otherwise only the first
                // message's title is shown.
                if (list == null || list.isEmpty()) {
                    tv_message.visibility = View.GONE
                } else {
                    tv_message.visibility = View.VISIBLE
                    tv_message.text = list.first().title
                }
            }
        })
        // The message list is requested with to_home set to "1" rather than through _loadData.
        messageData.loadDataForMap("to_home" to "1")

        unReadCountData = LoadData(Api.MsgStatistics, this)
        unReadCountData._setOnLoadingListener(object : SimpleRequestListener<UnReadEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UnReadEntity>) {

            }
        })

        adTopData = LoadData(Api.GetAdList, this)
        adTopData._setOnLoadingListener(object : SimpleRequestListener<AdEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AdEntity>) {
                setAdTop(result.data.list)
            }
        })
        adTopData._loadData("top_b")

        homeData = LoadData(Api.Home, this)
        homeData._setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>) {
                // These dealer fields go into the global UserInfoManager, so they outlive this
                // fragment.
                UserInfoManager.dealers_id = result.data.dealer_info.dealers_id
                UserInfoManager.dealers_logo = result.data.dealer_info.dealers_logo

                // account_info can be null; then the cash and monthly sales views keep whatever
                // text they already had.
                result.data.account_info?.let {
                    tv_cash_money.text = it.cash_money
                    tv_saleMonth.text = it.tm_sales_num
                    tv_month.text = it.tm_sales_money
                }
                // The brand list replaces the grid's contents each time the home data arrives.
                gridAdapter._setItemToUpdate(result.data.brand_list)
            }
        })
        homeData._loadData()

        centerData = LoadData(Api.Center, this)
        centerData._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                result.data.base_info.let {
                    tv_title.text = it.dealers_name
                }
            }
        })
        centerData._refreshData()

        goodsData = LoadData(Api.RecommendGoodsList, this)
        goodsData._setOnLoadingListener(object : SimpleRequestListener<RecommendEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<RecommendEntity>) {
                // A refresh replaces the list and re-enables load-more; a non-refresh result is a
                // further page appended at the end. Example: if a refresh returns 0 goods, the
                // adapter is cleared, layout_goods stays as it was, and goodsData2 is refreshed so
                // its items can fill the empty list.
                if (request.isRefresh) {
                    smartRefreshLayout?.setEnableLoadMore(true)
                    adapter._setItemToUpdate(result.data.list)
                    smartRefreshLayout?.finishRefresh()

                    val list = result.data.list
                    if (list != null && !list.isEmpty()) {
                        layout_goods.visibility = View.VISIBLE
                    } else {
                        goodsData2._refreshData()
                    }

                } else {
                    adapter._addItemToUpdate(result.data.list)
                    smartRefreshLayout?.finishLoadMore()
                }
            }

            // Passing false tells the refresh layout the request failed, which stops its indicator
            // without marking success.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<RecommendEntity>?, showError: Boolean, errorMsg: String?) {
                if (request.isRefresh) {
                    smartRefreshLayout?.finishRefresh(false)
                } else {
                    smartRefreshLayout?.finishLoadMore(false)
                }
            }
        })

        goodsData2 = LoadData(Api.RecommendList, this)
        goodsData2._setOnLoadingListener(object : SimpleRequestListener<RecommendEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<RecommendEntity>) {
                // Always appends, even on refresh, because goodsData's refresh has already cleared
                // or replaced the adapter before this list is requested.
                adapter._addItemToUpdate(result.data.list)
                if (request.isRefresh) {
                    result.data.list?.let { list ->
                        if (!list.isEmpty()) {
                            layout_goods.visibility = View.VISIBLE
                        }
                    }
                }
                // finishLoadMore is called on refresh as well, which is harmless when no load-more
                // is in progress.
                smartRefreshLayout?.finishLoadMore()
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<RecommendEntity>?, showError: Boolean, errorMsg: String?) {
                smartRefreshLayout?.finishLoadMore(false)
            }
        })

        // Starts the first page of primary goods; an empty or failed result flows into the
        // goodsData2 fallback or the error handler above.
        goodsData._refreshData(null)

        if (UserInfoManager.isBoss) {
            newActiveData = LoadData(Api.ActFanliList, this)
            newActiveData!!._setOnLoadingListener(object : SimpleRequestListener<ActiveListEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ActiveListEntity>) {
                    // A null or empty offer list hides the whole active section.
                    if (result.data.list == null || result.data.list!!.isEmpty()) {
                        layout_active.visibility = View.GONE
                    } else {
                        tv_countNew.text = "(${result.data.new_count})"
                        layout_active.visibility = View.VISIBLE

                        // A new pager adapter is built on every successful load, so a reload after
                        // joining redraws every card.
                        viewPagerNew.adapter = object : _BasePagerAdapter<ActiveListEntity.X>(R.layout.item_home_active, result.data.list) {
                            override fun bindViewHolder(holder: _ViewsHolder, position: Int, active: ActiveListEntity.X) {
                                // For rule_type 1 the last rule's description gets a smaller "最高"
                                // prefix (text size 10) built with _Span; other types show the
                                // description alone.
                                when (active.rule_type) {
                                    1 ->          //阶段
                                        holder.getView<TextView>(R.id.tv_title).text = _Span.newSpan("最高  ").setTextSize(10).append(active.rule_config.last()?.desc.toString()).build()

                                    else -> holder.getView<TextView>(R.id.tv_title).text = active.rule_config.last()?.desc
                                }

                                holder.getView<TextView>(R.id.tv_type).text = active.title
                                holder.getView<TextView>(R.id.tv_date).text = "${active.start_at_str}~${active.end_at_str}"

                                //是否已参加  0:未参加  1:已参加
                                val isJoin = active.is_join
                                // is_join is compared as a string, so any value other than "0",
                                // including null, gets the joined layout.
                                if (isJoin == "0") {
                                    holder.getView<ImageView>(R.id.iv_topBg).setImageResource(R.drawable.fanli_top2)
                                    holder.getView<ViewGroup>(R.id.layout_content).setBackgroundResource(R.drawable.fanli_3)
                                    holder.getView<TextView>(R.id.tv_status).text = "新活动"
                                    holder.getView<TextView>(R.id.tv_confirm).text = "立即参与"
                                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                                        alert {
                                            message = "立即参加么?"
                                            negativeButton(android.R.string.cancel) {}
                                            positiveButton(android.R.string.ok) {
                                                // Joins the offer by id; joinData's callback then
                                                // reloads the lists.
                                                joinData._refreshData(active.id)
                                            }
                                        }.show()
                                    }
                                } else {
                                    holder.getView<ImageView>(R.id.iv_topBg).setImageResource(R.drawable.fanli_top)
                                    holder.getView<ViewGroup>(R.id.layout_content).setBackgroundResource(R.drawable.fanli_2)
                                    holder.getView<TextView>(R.id.tv_status).text = "进行中"
                                    holder.getView<TextView>(R.id.tv_confirm).text = "查看"

                                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                                        // Request code 33 makes onActivityResult reload the offers
                                        // when the detail screen returns RESULT_OK.
                                        startActivityForResult<ActiveDetailActivity>(33, "EXTRA-ID" to active.id)
                                    }
                                }

                                holder.rootView.setOnClickListener {
                                    startActivityForResult<ActiveDetailActivity>(33, "EXTRA-ID" to active.id)
                                }
                            }

                            // With more than one page each page takes 90% of the width, so the
                            // next card peeks in; a single card fills the pager.
                            override fun getPageWidth(position: Int): Float {
                                return if (count == 1) 1f else 0.9f
                            }
                        }
                    }
                }
            })

            // The first request filters on status 1 and act_status 1; later reloads come from
            // refresh, joining or activity results.
            newActiveData!!._refreshData(mapOf(Pair("status", 1), Pair("act_status", 1)))
        }
    }

    private fun setAdTop(list: List<AdEntity.X>?) {
        // A null or empty ad list leaves the current pager adapter in place, so a failed reload
        // does not blank the banner.
        if (list == null || list.isEmpty()) {

        } else {
            viewPager.adapter = object : _BasePagerAdapter<AdEntity.X>(R.layout.item_image, list) {
                override fun bindViewHolder(holder: _ViewsHolder, position: Int, t: AdEntity.X) {
                    val imageView = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(imageView).load(t.ad_pic).into(imageView)
                    // Each page gets its own AdClick holding that ad, so the click target matches
                    // the page shown.
                    holder.rootView.setOnClickListener(AdClick(t))
                }
            }
        }
    }

    private fun initView() {
        // activity!! throws if the fragment is not attached when the view is built.
        confirmDialog = AlertConfirmDialog(activity!!)
        // Ads and home data are reloaded only when their loader holds no cache; all other loaders
        // are forced to reload with true.
        smartRefreshLayout.setOnRefreshListener {
            if (!adTopData._hasCache()) {
                adTopData._reLoadData()
            }
            if (!homeData._hasCache()) {
                homeData._reLoadData()
            }
            centerData._reLoadData(true)
            messageData._reLoadData(true)
            newActiveData?._reLoadData(true)
            ingActiveData?._reLoadData(true)
            goodsData._reLoadData(true)
            unReadCountData._reLoadData(true)
        }

        // Load-more pages the primary list first. Example: once goodsData has no more pages and no
        // request is running, the next pull loads the next goodsData2 page; otherwise the footer
        // is finished at once so the spinner does not hang.
        smartRefreshLayout.setOnLoadMoreListener {
            if (goodsData.hasMoreData()) {
                goodsData._reLoadData(false)
            } else if (!goodsData._isLoading() && goodsData2.hasMoreData()) {
                goodsData2._loadData()
            } else {
                smartRefreshLayout?.finishLoadMore()
            }
        }

        tv_message.setOnClickListener { startActivity<MessageCenterActivity>() }

        tv_moreNew.setOnClickListener {
            // Request code 22 reloads the offers when the joined-offers screen returns RESULT_OK.
            startActivityForResult<ActiveJoinedActivity>(22)
        }

        gridAdapter = object : _BaseRecyclerAdapter<HomeEntity.Brand>(R.layout.item_home_logo) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, brand: HomeEntity.Brand) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(brand.brand_logo).into(imageView)
                holder.getView<TextView>(R.id.tv_name).text = brand.brand_name
                // Opens the brand's goods screen, passing the brand name as the title extra and
                // the brand id under "data".
                holder.rootView.setOnClickListener { startActivity<BrandGoodsActivity>(Intent.EXTRA_TITLE to brand.brand_name, "data" to brand.brand_id) }
            }
        }
        grid.adapter = gridAdapter

        adapter = GoodsAdapter(activity!!, true)
        recyclerView.adapter = adapter
    }


    /**
     * Results other than RESULT_OK are ignored; codes 22 and 33 both trigger the same forced
     * reload of the offer list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //刷新参与的列表
                22 -> {
                    newActiveData?._reLoadData(true)
                }
                33 -> {
                    newActiveData?._reLoadData(true)
                }
            }
        }
    }

    fun refreshInfo() {
    }

    /**
     * Maps an ad's type to a destination screen. Type 2 and any unlisted type do nothing. The
     * context comes from the clicked view, so a null view or context also does nothing, and any
     * exception thrown while starting the activity is caught and printed.
     */
    class AdClick(var ad: AdEntity.X) : View.OnClickListener {
        override fun onClick(v: View?) {
            try {
                //（1商品，2品牌，3链接）
                when (ad.type) {
                    1 -> v?.context?.run {
                        startActivity<GoodsDetailActivity>("data" to ad.ad_link)
                    }
                    2 -> {
                    }
                    3 -> v?.context?.run {
                        // The web screen receives the literal "link" under EXTRA-ID and the ad's
                        // link under "data".
                        startActivity<WebContentActivity>("EXTRA-ID" to "link", "data" to ad.ad_link)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
