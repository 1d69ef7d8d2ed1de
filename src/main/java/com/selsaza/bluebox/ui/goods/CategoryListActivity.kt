/*
 * Shows the goods of one category, one tab per page. The category id and a flag come from the
 * "EXTRA-ID" and "ASDA" extras. Flag "0" hides the tabs and shows only the parent entry; otherwise
 * Api.GetCategoryList is queried with parent_id, and the returned list, with the parent entry
 * prepended, becomes the pages. Each page is a CategoryGoodsFragment that keeps its id in its
 * arguments and loads Api.GoodsList for that cat_id once its view exists.
 */
package com.selsaza.bluebox.ui.goods

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.GoodsGridAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.CategoryListEntity
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener

import kotlinx.android.synthetic.main.activity_category_list.*

class CategoryListActivity : BaseActivity() {

    private lateinit var cat_id : String
    private lateinit var hasChild : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)

        tv_titleBar_title.text = intent?.getStringExtra(Intent.EXTRA_TITLE)
        // Both extras are required, because !! throws NullPointerException if either one is
        // missing.
        cat_id = intent?.getStringExtra("EXTRA-ID")!!
        hasChild = intent?.getStringExtra("ASDA")!!

        initView()
    }

    private fun initView(){

        // This entry carries the parent's own cat_id and becomes the first page in both branches.
        val item = CategoryListEntity.X(cat_id,"","全部","","")

        // Only the exact string "0" skips the request; any other flag loads the subcategories.
        if(hasChild == "0"){
            tabLayout.visibility = View.GONE
            initData(arrayListOf(item))
        }else{
            LoadData<CategoryListEntity>(Api.GetCategoryList,this)
                .apply {
                    _setOnLoadingListener(object : LoadingHelper<CategoryListEntity>(layout_content,this){
                        override fun __onComplete(request: HttpRequest?, result: IHttpResult<CategoryListEntity>) {

                            // Inserting at index 0 puts the parent entry before the subcategories,
                            // so two subcategories give the pager three pages.
                            result.getData().list.add(0,item)
                            initData(result.getData().list!!)
                        }

                    })
                }
                .refreshDataForMap("parent_id" to cat_id,"is_page" to "0")
        }



    }
    private fun initData(list : List<CategoryListEntity.X>){

        // FragmentPagerAdapter calls getItem only for positions whose fragment the fragment
        // manager does not already hold, so setId runs once per newly built page.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {

                val fragment = CategoryGoodsFragment()
                // The id must be set before the fragment's view is created, because onViewCreated
                // sends catId as cat_id.
                fragment.setId(list[position].cat_id)

                return fragment
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position].cat_name
            }
        }
        tabLayout.setupWithViewPager(viewPager)
    }


    class CategoryGoodsFragment : BaseFragment(){
        /**
         * The id is backed by the arguments Bundle, so it is stored with the fragment's arguments;
         * the private setter replaces any earlier arguments with a new Bundle.
         */
        var catId : String?
            get() = arguments?.getString(EXTRA_DATA)
            private set(value) { arguments = Bundle().apply { putString(EXTRA_DATA, value) } }
        private lateinit var goodsData : LoadData<RecommendEntity>
        fun setId(id : String?){
            this.catId = id
        }


        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_home_goods,container,false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            initView()
            // initView puts the grid adapter on recyclerView before initRequest hands that same
            // view to the refresh listener.
            initRequest()
        }
        private fun initView(){
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = GoodsGridAdapter()
        }
        private fun initRequest(){
            goodsData = LoadData(Api.GoodsList,this)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).let {
                goodsData._setOnLoadingListener(SimpleRefreshListener(it,this.goodsData))
            }

            refreshData()
        }
        private fun refreshData(){
            // catId is null if setId was never called, and it is sent as is.
            goodsData.refreshDataForMap("cat_id" to catId)
        }
    }

}
