/*
 * Shows the store home screen: a header with the dealer logo and name, order-count badges, and a
 * set of shortcuts that open other activities. In onViewCreated, a pull-to-refresh layout is wired
 * to a LoadData for Api.Center, and the first load starts at once. Each successful load writes the
 * returned base info into the header and count views. initView then chooses one of two shortcut
 * panels from UserInfoManager.isBoss and fills the logo and name from UserInfoManager through
 * refreshInfo; since both paths write the same two views, whichever runs last decides what is
 * shown. Every shortcut is routed through the single onClick switch.
 */
package com.selsaza.bluebox.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.selsaza.bluebox.R
import com.selsaza.bluebox.base.BaseFragment
import com.selsaza.bluebox.entity.user.StoreInfoEntity
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.bluebox.network.Api
import com.selsaza.bluebox.network.LoadData
import com.selsaza.bluebox.network.SimpleRequestListener
import com.selsaza.bluebox.ui.active.ActiveJoinedActivity
import com.selsaza.bluebox.ui.active.RebateCenterActivity
import com.selsaza.bluebox.ui.data.ClientListActivity
import com.selsaza.bluebox.ui.employee.EmployeeManagerActivity
import com.selsaza.bluebox.ui.goods.MaterialHomeActivity
import com.selsaza.bluebox.ui.money.MoneyManagerActivity
import com.selsaza.bluebox.ui.money.RebateWalletActivity
import com.selsaza.bluebox.ui.order.AddressManagerActivity
import com.selsaza.bluebox.ui.order.OrderListActivity
import com.selsaza.bluebox.ui.store.StoreCenterActivity
import com.selsaza.bluebox.ui.store.StoreDataActivity
import com.selsaza.bluebox.ui.user.ServiceActivity
import com.selsaza.bluebox.ui.user.WebContentActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivity

class StoreFragment : BaseFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store, container , false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initRequest must run first so centerData is assigned before anything can reach it;
        // initView reads only UserInfoManager and the layout.
        initRequest()
        initView()
    }

    /**
     * Assigned in initRequest; reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var centerData : LoadData<StoreInfoEntity>
    private fun initRequest(){
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).apply {
            setOnRefreshListener {
                // While a load is in flight, the pull gesture only closes its own spinner and
                // starts no second request; the pending request's callback still calls
                // finishRefresh when it ends.
                if (centerData._isLoading()) {
                    it.finishRefresh()
                    return@setOnRefreshListener
                }
                centerData._refreshData()
            }
        }

        // One LoadData instance serves both the initial load and every later pull-to-refresh, so
        // _isLoading reflects either source.
        centerData = LoadData<StoreInfoEntity>(Api.Center,this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>(){
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                    // The spinner is closed before the views are filled, so a failure inside
                    // initData cannot leave it spinning.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    initData(result.data.base_info)
                }
                override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>?, isTimeout: Boolean, msg: String?) {
                    // finishRefresh(false) ends the gesture as failed; the header and counts keep
                    // whatever they showed before.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                }
            })
        }

        // The initial load is started in code rather than by a pull, so no refresh spinner was
        // opened for it.
        centerData._refreshData()
    }

    private fun initView() {
        // isBoss is read only here, at view creation; a role change takes effect only after the
        // view is rebuilt. Only the boss panel gets a listener on layout_store, so staff never
        // reach StoreCenterActivity.
        if (UserInfoManager.isBoss){//老板
            requireView().findViewById<LinearLayout>(R.id.layout_staff).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_boss).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_store).setOnClickListener(this)
        }else{
            requireView().findViewById<LinearLayout>(R.id.layout_staff).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_boss).visibility = View.GONE
        }
        // Every listener points at this fragment; a new shortcut needs both a registration here
        // and a matching branch in onClick.
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_pay).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_send).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_take).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_after).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_dpsj).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_zjgl).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_khgl).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_yggl).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_flzx).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_wdhd).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_shbz).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_zxkf).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_scgl).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_shdz).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_khgl2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_scgl2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_shdz2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.layout_qbgl).setOnClickListener(this)

        // Shows the cached logo and name from UserInfoManager until a network result replaces
        // them.
        refreshInfo()
    }

    private fun initData(infoEntity: StoreInfoEntity.BaseInfo) {
        requireView().findViewById<CircleImageView>(R.id.iv_header).apply {
            // CircleCrop rounds the bitmap, and geren_mr is shown while loading and when the load
            // fails.
            val options = RequestOptions.bitmapTransform(CircleCrop())
                .error(R.drawable.geren_mr)
                .placeholder(R.drawable.geren_mr)
            // Glide.with(view) ties the request to the lifecycle of the view's host, so it is
            // dropped when that host is destroyed.
            Glide.with(this)
                .load(infoEntity.dealers_logo)
                .apply(options)
                .into(this)
        }
        // Only the name and the four counters come from base_info here; other fields of the entity
        // are not shown by this fragment.
        requireView().findViewById<TextView>(R.id.tv_storeName).text = infoEntity.dealers_name
        requireView().findViewById<TextView>(R.id.tv_return_num).text = infoEntity.return_num
        requireView().findViewById<TextView>(R.id.tv_wait_pay_num).text = infoEntity.wait_pay_num
        requireView().findViewById<TextView>(R.id.tv_wait_receive_num).text = infoEntity.wait_receive_num
        requireView().findViewById<TextView>(R.id.tv_wait_shipping_num).text = infoEntity.wait_shipping_num
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, so nothing opens.
        when(v?.id){
            // The "data" extra picks the order list's starting filter: tv_all 0, layout_pay 1,
            // layout_send 2, layout_take 3, layout_after 5; no shortcut here passes 4.
            com.momtime.store.R.id.tv_all -> requireActivity().startActivity<OrderListActivity>("data" to 0)
            com.momtime.store.R.id.layout_pay -> requireActivity().startActivity<OrderListActivity>("data" to 1)
            com.momtime.store.R.id.layout_send -> requireActivity().startActivity<OrderListActivity>("data" to 2)
            com.momtime.store.R.id.layout_take -> requireActivity().startActivity<OrderListActivity>("data" to 3)
            com.momtime.store.R.id.layout_after -> requireActivity().startActivity<OrderListActivity>("data" to 5)
            com.momtime.store.R.id.layout_zjgl -> requireActivity().startActivity<MoneyManagerActivity>()
            // Each paired id (khgl/khgl2, scgl/scgl2, shdz/shdz2) opens the same screen, so either
            // copy of the shortcut behaves the same.
            com.momtime.store.R.id.layout_khgl,com.momtime.store.R.id.layout_khgl2 -> requireActivity().startActivity<ClientListActivity>()
            // Passes a fixed title plus two fixed string extras that WebContentActivity reads by
            // those exact keys.
            com.momtime.store.R.id.layout_shbz -> requireActivity().startActivity<WebContentActivity>(
                Intent.EXTRA_TITLE to "售后标准",
                "EXTRA-ID" to "ASFASF",
                "JASJFSALFJSA" to "user_after_sales_service")
            com.momtime.store.R.id.layout_zxkf -> requireActivity().startActivity<ServiceActivity>()
            com.momtime.store.R.id.layout_scgl,com.momtime.store.R.id.layout_scgl2 -> requireActivity().startActivity<MaterialHomeActivity>()
            com.momtime.store.R.id.layout_shdz,com.momtime.store.R.id.layout_shdz2 -> requireActivity().startActivity<AddressManagerActivity>()
            com.momtime.store.R.id.layout_store -> requireActivity().startActivity<StoreCenterActivity>()
            com.momtime.store.R.id.layout_dpsj -> requireActivity().startActivity<StoreDataActivity>()
            com.momtime.store.R.id.layout_yggl -> requireActivity().startActivity<EmployeeManagerActivity>()
            com.momtime.store.R.id.layout_flzx -> requireActivity().startActivity<RebateCenterActivity>()
            com.momtime.store.R.id.layout_wdhd -> requireActivity().startActivity<ActiveJoinedActivity>()
            com.momtime.store.R.id.layout_qbgl -> requireActivity().startActivity<RebateWalletActivity>()
        }
    }

    /**
     * Public so other code can re-sync the header after UserInfoManager changes; it calls
     * requireView, so it throws if the view does not exist yet or has been destroyed.
     */
    fun refreshInfo(){
        requireView().findViewById<CircleImageView>(R.id.iv_header)?.apply {
            val options = RequestOptions.bitmapTransform(CircleCrop())
                .error(R.drawable.geren_mr)
                .placeholder(R.drawable.geren_mr)
            Glide.with(this)
                .load(UserInfoManager.dealers_logo)
                .apply(options)
                .into(this)
        }

        // Only the logo and name are refreshed here; the order counts change only through
        // initData.
        requireView().findViewById<TextView>(R.id.tv_storeName).text = UserInfoManager.dealers_name
    }
}
