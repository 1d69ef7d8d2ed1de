/*
 * Builds the home screen from two server requests: an unread-message count that switches the
 * message icon, and a home payload that fills the top banners, category grid, three mid ads,
 * activity list, brand list and a tabbed pager of per-category goods. onViewCreated wires the
 * click handlers, then starts both requests, and each result is applied through a listener that
 * looks views up by id in the fragment's view. Every ad tap goes through AdClick, which picks a
 * screen from the ad's type. The nested CategoryGoodsFragment keeps its category id in its
 * arguments and loads its goods list when first shown.
 */
package com.selsaza.bluebox.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsGridAdapter
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.entity.home.MainHomeEntity
import com.selsaza.bluebox.entity.user.UnReadEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.goods.BrandGoodsActivity
import com.selsaza.bluebox.ui.goods.CategoryListActivity
import com.selsaza.bluebox.ui.goods.GoodsDetailActivity
import com.selsaza.bluebox.ui.goods.GoodsSearchActivity
import com.selsaza.bluebox.ui.user.MessageCenterActivity
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.bluebox.widget.AlertConfirmDialog
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import com.selsaza.core.widget._CirclePageIndicatorView
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.core.widget.view._TextView
import com.selsaza.core.widget.view._ViewPager
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class HomeFragment2 : BaseFragment() {

    /**
     * Created in initRequest, so any use before onViewCreated would hit an uninitialized lateinit.
     */
    private lateinit var homeData: LoadData<MainHomeEntity>

    private var confirmDialog: AlertConfirmDialog? = null

    /**
     * Kept as a field so onActivityResult can refresh the icon later with the same loader.
     */
    private lateinit var unReadCountData: LoadData<UnReadEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_home2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initRequest; both read view!!, which is set by this point because
        // onCreateView returned the inflated layout.
        initView()
        initRequest()
    }

    private fun initRequest() {
        unReadCountData = LoadData<UnReadEntity>(Api.MsgStatistics, this)
        unReadCountData._setOnLoadingListener(object : SimpleRequestListener<UnReadEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UnReadEntity>) {
                // A null info leaves the icon as it is; un_check of 1 or more shows the unread
                // icon, and 0 or less shows the read icon.
                result.data.info?.run {
                    if (this.un_check > 0) {
                        view!!.findViewById<ImageView>(R.id.iv_message).setImageResource(R.drawable.icon_main_message)
                    } else {
                        view!!.findViewById<ImageView>(R.id.iv_message).setImageResource(R.drawable.icon_main_message_read)
                    }
                }
            }
        })
        unReadCountData._refreshData()

        homeData = LoadData<MainHomeEntity>(Api.MainHome, this)
        // __onComplete rebuilds every section from the payload and replaces any adapters set by an
        // earlier load.
        homeData._setOnLoadingListener(object : LoadingHelper<MainHomeEntity>(view!!.findViewById<CoordinatorLayout>(R.id.layout_content), homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MainHomeEntity>) {
                val data = result.data

                view!!.findViewById<TextView>(R.id.tv_title).text = data.dealer_info.dealers_name
                UserInfoManager.dealers_id = data.dealer_info.dealers_id
                // The cast assumes the host activity is MainActivity, and refreshInfo runs after
                // the dealer id and logo are stored.
                UserInfoManager.dealers_logo = data.dealer_info.dealers_logo
                (activity as MainActivity).refreshInfo()

                // Each banner page loads ad_pic with Glide and sends taps to its own AdClick.
                view!!.findViewById<_ViewPager>(R.id.viewPager).adapter = object : _BasePagerAdapter<MainHomeEntity.Top>(R.layout.item_image, data.ad_list.top_b) {
                    override fun bindViewHolder(holder: _ViewsHolder, position: Int, t: MainHomeEntity.Top) {
                        val imageView = holder.getView(R.id.iv_image) as ImageView
                        Glide.with(imageView).load(t.ad_pic).into(imageView)
                        holder.rootView.setOnClickListener(AdClick(t))
                    }
                }
                // The indicator is bound to the same pager after that pager's adapter is set.
                view!!.findViewById<_CirclePageIndicatorView>(R.id.indicatorView).setupWithViewPager(view!!.findViewById(R.id.viewPager))
                // This visibility is set again further down once the mid ads are known, and that
                // later value is the one that stays.
                if (data.ad_list.top_b.isNullOrEmpty()) {
                    view!!.findViewById<_LinearLayout>(R.id.layout_ad).visibility = View.GONE
                } else {
                    view!!.findViewById<_LinearLayout>(R.id.layout_ad).visibility = View.VISIBLE
                }

                view!!.findViewById<RecyclerView>(R.id.grid).adapter = object : _BaseRecyclerAdapter<MainHomeEntity.Category>(R.layout.item_home_logo, data.category_list) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, category: MainHomeEntity.Category) {
                        val imageView = holder.getView(R.id.iv_image) as ImageView
                        Glide.with(imageView).load(category.cat_img).into(imageView)
                        (holder.getView(R.id.tv_name) as TextView).text = category.cat_name
                        holder.rootView.setOnClickListener {
                            // The category's name, id and has_child are passed under the keys
                            // EXTRA_TITLE, "EXTRA-ID" and "ASDA".
                            startActivity<CategoryListActivity>(
                                Intent.EXTRA_TITLE to category.cat_name,
                                "EXTRA-ID" to category.cat_id,
                                "ASDA" to category.has_child
                            )
                        }
                    }
                }
                // The grid shows only with four or more categories: 0 or 3 entries hide it, and 4
                // entries show it.
                if (data.category_list.isNullOrEmpty()) {
                    view!!.findViewById<RecyclerView>(R.id.grid).visibility = View.GONE
                } else if (data.category_list.size >= 4) {
                    view!!.findViewById<RecyclerView>(R.id.grid).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<RecyclerView>(R.id.grid).visibility = View.GONE
                }

                // Turns false as soon as any of the three slots has an ad.
                var noMidAds = true
                // Slots fill by index. With two mid ads, iv_ad1 and iv_ad2 are bound and iv_ad3 is
                // left unchanged. Entries past the third are ignored.
                data.ad_list.mid_b_three.getOrNull(0)?.let {
                    val imageView = view!!.findViewById<ImageView>(R.id.iv_ad1)
                    Glide.with(imageView).load(it.ad_pic).into(imageView)
                    view!!.findViewById<ImageView>(R.id.iv_ad1).setOnClickListener(AdClick(it))
                    noMidAds = false
                }
                data.ad_list.mid_b_three.getOrNull(1)?.let {
                    val imageView = view!!.findViewById<ImageView>(R.id.iv_ad2)
                    Glide.with(imageView).load(it.ad_pic).into(imageView)
                    view!!.findViewById<ImageView>(R.id.iv_ad2).setOnClickListener(AdClick(it))
                    noMidAds = false
                }
                data.ad_list.mid_b_three.getOrNull(2)?.let {
                    val imageView = view!!.findViewById<ImageView>(R.id.iv_ad3)
                    Glide.with(imageView).load(it.ad_pic).into(imageView)
                    view!!.findViewById<ImageView>(R.id.iv_ad3).setOnClickListener(AdClick(it))
                    noMidAds = false
                }
                // layout_ad holds both the top_b banners and these ads: it hides only when both are empty.
                if (noMidAds && data.ad_list.top_b.isNullOrEmpty()) {
                    view!!.findViewById<_LinearLayout>(R.id.layout_ad).visibility = View.GONE
                } else {
                    view!!.findViewById<_LinearLayout>(R.id.layout_ad).visibility = View.VISIBLE
                }

                // The activity list gets its adapter whatever its size. Only its title below is
                // hidden.
                view!!.findViewById<_RecyclerView>(R.id.recyclerViewActive).adapter = object : _BaseRecyclerAdapter<MainHomeEntity.Top>(R.layout.item_home2_active, data.ad_list.activity_top_b) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, ad: MainHomeEntity.Top) {
                        val imageView = holder.getView(R.id.iv_image) as ImageView
                        Glide.with(imageView).load(ad.ad_pic).into(imageView)
                        holder.rootView.setOnClickListener(AdClick(ad))
                    }
                }
                // Same threshold as the grid. The title shows only for four or more activity ads,
                // and the list's own visibility is never changed.
                if (data.ad_list.activity_top_b.isNullOrEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_titleActive).visibility = View.GONE
                } else if (data.ad_list.activity_top_b.size >= 4) {
                    view!!.findViewById<TextView>(R.id.tv_titleActive).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.tv_titleActive).visibility = View.GONE
                }

                // A brand tap opens BrandGoodsActivity with brand_id under "data" and the brand
                // name as the title.
                view!!.findViewById<_RecyclerView>(R.id.recyclerViewLogo).adapter = object : _BaseRecyclerAdapter<MainHomeEntity.Brand>(R.layout.item_home2_logo, data.brand_list) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, brand: MainHomeEntity.Brand) {
                        val imageView = holder.getView(R.id.iv_image) as ImageView
                        Glide.with(imageView).load(brand.brand_logo).into(imageView)
                        holder.rootView.setOnClickListener {
                            startActivity<BrandGoodsActivity>(
                                    "data" to brand.brand_id,
                                    Intent.EXTRA_TITLE to brand.brand_name
                            )
                        }
                    }
                }
                // The brand title follows the same four-or-more rule and leaves recyclerViewLogo
                // itself visible.
                if (data.brand_list.isNullOrEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_titleLogo).visibility = View.GONE
                } else if (data.brand_list.size >= 4) {
                    view!!.findViewById<TextView>(R.id.tv_titleLogo).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.tv_titleLogo).visibility = View.GONE
                }

                // This copy keeps data.category_list unchanged while a placeholder category is put
                // in front.
                val list = ArrayList<MainHomeEntity.Category>()
                list.addAll(data.category_list)
                // The placeholder at index 0 moves every real category one page right: with 5
                // categories there are 6 tabs, and category i sits on page i+1.
                list.add(0, MainHomeEntity.Category("", "", "全部", "", ""))
                // childFragmentManager is used because the goods pages are nested inside this
                // fragment.
                view!!.findViewById<ViewPager>(R.id.viewPagerGoods).adapter = object : FragmentPagerAdapter(childFragmentManager) {

                    override fun getCount() = list.size

                    override fun getPageTitle(i: Int) = list[i].cat_name

                    // Each new page gets its category id through the catId setter, which stores it
                    // in the fragment's arguments before the pager adds the fragment.
                    override fun getItem(i: Int): Fragment {
                        val fragment = CategoryGoodsFragment()
                        fragment.catId = list[i].cat_id
                        return fragment
                    }

                }
                // The tabs take their labels from getPageTitle, which is each list entry's
                // cat_name.
                view!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view!!.findViewById(R.id.viewPagerGoods))
            }
        })
        homeData._loadData()
    }

    private fun initView() {
        confirmDialog = AlertConfirmDialog(activity!!)
        view!!.findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            // The request code 44 is the one onActivityResult checks for.
            startActivityForResult<MessageCenterActivity>(44)
        }
        view!!.findViewById<_TextView>(R.id.tv_search).setOnClickListener {
            startActivity<GoodsSearchActivity>()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for code 44 reloads the unread count. A cancelled return leaves the
        // icon as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 44) {
            unReadCountData._refreshData()
        }
    }

    /**
     * Holds one ad. Type "1" opens GoodsDetailActivity with ad_link, type "3" opens
     * WebContentActivity with ad_link, and any other type does nothing.
     */
    class AdClick(var ad: MainHomeEntity.Top) : View.OnClickListener {
        override fun onClick(v: View?) {
            try {
                when (ad.type) {
                    "1" -> {
                        // A null view or context skips the launch through the safe calls.
                        v?.context?.startActivity<GoodsDetailActivity>(
                                "data" to ad.ad_link)
                    }
                    "2" -> {

                    }
                    "3" -> {
                        v?.context?.startActivity<WebContentActivity>("EXTRA-ID" to "link"
                                , "data" to ad.ad_link)
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown while starting the screen is printed and swallowed, so a
                // tap never passes it on.
                e.printStackTrace()
            }
        }
    }

    /**
     * One tab page of the goods pager, showing the goods list for the category stored in its
     * arguments.
     */
    class CategoryGoodsFragment : BaseFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
                inflater.inflate(R.layout.fragment_home_goods, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The adapter is set before initRequest builds a refresh listener on that same
            // RecyclerView.
            initView()
            initRequest()
        }

        /**
         * The setter is exposed to the JVM as setId rather than the default name for catId.
         */
        @set:JvmName("setId")
        var catId: String?
            get() = arguments?.getString(EXTRA_DATA)
            set(value) { arguments = Bundle().apply { putString(EXTRA_DATA, value) } }

        private fun initView() {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = GoodsGridAdapter()
        }

        private lateinit var goodsData: LoadData<RecommendEntity>

        private fun initRequest() {
            // The loader is created here but not started. The first fetch waits for
            // __onFragmentFirstVisible.
            goodsData = LoadData<RecommendEntity>(Api.GoodsList, this)
            val listener = SimpleRefreshListener(view!!.findViewById(R.id.recyclerView), goodsData)
            goodsData._setOnLoadingListener(listener)
            // Pull-to-refresh is turned off, so only the first-visible call loads this page's
            // goods.
            listener.setCanRefresh(false)
        }

        /**
         * goodsData is lateinit, so this relies on initRequest having run in onViewCreated first;
         * a null catId is passed as cat_id as it stands.
         */
        override fun __onFragmentFirstVisible() {
            goodsData.refreshDataForMap(
                "cat_id" to catId
            )
        }

    }
}
