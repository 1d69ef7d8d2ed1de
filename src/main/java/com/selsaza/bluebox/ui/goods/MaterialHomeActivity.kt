/*
 * Loads a brand list from Api.Recommend and builds one tab and one pager page per brand. Each page
 * is a MaterialItemFragment that loads that brand's materials. The request's completion callback
 * calls initData, so the pager adapter, tabs and search button are set only after the data
 * arrives. The brand id reaches each fragment through its arguments Bundle. The fragment starts
 * its own request only on its first-visible callback.
 */
package com.selsaza.bluebox.ui.goods

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.MaterialNewAdapter
import com.selsaza.bluebox.base.BaseActivity
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.goods.BrandEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener
import kotlinx.android.synthetic.main.activity_material_home.*
import kotlinx.android.synthetic.main.fragment_list.*
import org.jetbrains.anko.startActivity

class MaterialHomeActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_home)
        initRequest()
    }

    private fun initRequest() {

        val data = LoadData<BrandEntity>(Api.Recommend, this)
        data._setOnLoadingListener(object : LoadingHelper<BrandEntity>(layout_context, data) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BrandEntity>) {
               // result.data is passed on without a null check.
               initData(result.data)
            }
        })

        data._refreshData()
    }

    private fun initData(data: BrandEntity) {
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val fragment = MaterialItemFragment()
                // The adapter calls getItem when a page needs a new fragment. The brand at the
                // same index supplies the id.
                fragment.brandId = data.brand_list[position].brand_id
                return fragment
            }

            override fun getCount(): Int {
                // The count and the titles both index brand_list, so tab i and page i always show
                // the same brand.
                return data.brand_list.size
            }

            override fun getPageTitle(position: Int): String? {

                return data.brand_list[position].brand_name
            }

        }

        // Builds the tabs from the adapter's count and page titles, so this runs after the adapter
        // is set.
        tabLayout.setupWithViewPager(viewPager)
        tv_search.setOnClickListener {
            startActivity<MaterialSearchActivity>()
        }
    }


    /**
     * brandId, which getItem assigns after construction, is kept in the fragment's arguments, so a
     * page the fragment manager restores keeps its brand.
     */
    class MaterialItemFragment : BaseFragment() {
        /**
         * The setter replaces the whole arguments Bundle, which drops any other keys. The getter
         * returns null while no arguments are set.
         */
        var brandId: String?
            get() = arguments?.getString(EXTRA_DATA)
            set(value) { arguments = Bundle().apply { putString(EXTRA_DATA, value) } }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
        }

        private fun initView() {
            // activity!! throws if the fragment is detached. onViewCreated runs while it is
            // attached.
            recyclerView.adapter = MaterialNewAdapter(activity!!)
        }

        /**
         * Loading starts here rather than in onViewCreated. If brandId was never set, it is passed
         * through as null.
         */
        override fun __onFragmentFirstVisible() {
            val data = LoadData<Any>(Api.GoodsMaterialList, this)
            data._setOnLoadingListener(SimpleRefreshListener(recyclerView, data))
            data._refreshData(brandId)
        }
    }

}
