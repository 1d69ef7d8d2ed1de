/*
 * Shows a list of materials grouped by brand. On view creation it requests the brand list and,
 * once that arrives, fills a ViewPager with one MaterialItemFragment per brand and links it to a
 * TabLayout labelled with brand names. Each page keeps its brand id in its arguments and sends the
 * material list request with that id from its first-visible hook. The search field opens
 * MaterialSearchActivity.
 */
package com.selsaza.bluebox.ui.main

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsaza.bluebox.R
import com.selsaza.bluebox.adapter.MaterialAdapter
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.goods.BrandEntity
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.LoadingHelper
import com.selsaza.bluebox.ui.goods.MaterialSearchActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.refresh.SimpleRefreshListener

import org.jetbrains.anko.support.v4.startActivity

class MaterialFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRequest()
    }

    private fun initRequest() {
        val loadData = LoadData<BrandEntity>(Api.Recommend, this)
        // The loading helper receives the layout_context view together with loadData; the pager is
        // built only after the request completes.
        loadData._setOnLoadingListener(object : LoadingHelper<BrandEntity>(requireView().findViewById(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BrandEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    private fun initData(data: BrandEntity) {
        // childFragmentManager is used because the pages are nested inside this fragment; position
        // p is the same index into brand_list for item, count and title, so tab labels line up
        // with pages.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(childFragmentManager){
            override fun getItem(p: Int): Fragment {
                val fragment = MaterialItemFragment()
                fragment.brandId = data.brand_list[p].brand_id
                return fragment
            }

            override fun getCount(): Int {
                return data.brand_list.size
            }

            override fun getPageTitle(position: Int): String? {
                return data.brand_list[position].brand_name
            }
        }
        // Called after the adapter is set, so the tabs are created from getPageTitle for each
        // brand.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener {
            startActivity<MaterialSearchActivity>()
        }
    }

    class MaterialItemFragment: BaseFragment(){

        /**
         * Kept in arguments so the id survives when the fragment is recreated; the setter replaces
         * the whole arguments bundle, and the getter returns null if it was never set.
         */
        var brandId: String?
            get() = arguments?.getString(EXTRA_DATA)
            set(value) { arguments = Bundle().apply { putString(EXTRA_DATA, value) } }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
        }

        private fun initView() {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = MaterialAdapter(activity!!)
        }

        /**
         * The request passes brandId to _refreshData, and SimpleRefreshListener is given the same
         * RecyclerView whose MaterialAdapter was set in initView.
         */
        override fun __onFragmentFirstVisible() {
            val data = LoadData<Any>(Api.GoodsMaterialList, this)
            data._setOnLoadingListener(
                SimpleRefreshListener(requireView().findViewById(R.id.recyclerView), data))
            data._refreshData(brandId)
        }
    }

}
