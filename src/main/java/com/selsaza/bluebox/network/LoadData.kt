/*
 * load builds the parts and an HttpRequest copy of the values, records them as the last request,
 * calls onLoadStart, then calls the reflected ApiService method on an io thread. finish, posted to
 * the main thread, closes the dialog and, unless the screen has closed, keeps the reply and its
 * page on success or toasts and reports the error. The paging methods and the reloads all go
 * through load, reading the params, requested and page it left behind. Set the listener before the
 * first load, or that load's onLoadStart is missed.
 */
package com.selsaza.bluebox.network

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.widget.Toast
import com.selsaza.bluebox._app
import com.selsaza.bluebox.manager.UserInfoManager
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.interfaces.IPageData
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.ILoadData
import com.selsaza.core.network.OnHttpLoadingListener
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File
import java.lang.reflect.ParameterizedType

/**
 * One request of one Api at a time: posts service=api.service with the given values as multipart
 * parts (the session token and the page number added) and hands the reply to the one listener.
 * The context (an Activity, a support Fragment or a Dialog) shows the loading dialog and keeps
 * replies from reaching a closed screen; errors are toasted.
 */
class LoadData<T>(private val api: Api, private val context: Any? = null) : ILoadData<Api, T> {

    companion object {
        /** The ApiService method of each Api whose reply has data; every other Api uses request. */
        private val METHODS = mapOf(
            Api.AppUpdate to "checkUpdate", Api.Login to "login", Api.RegisterPersonal to "register",
            Api.RegisterStores to "register", Api.StaffLogin to "staffLogin", Api.CheckInvitationCode to "checkInvitationCode",
            Api.Home to "home", Api.GoodsList to "goods", Api.BandCardInfo to "accountInfo", Api.Upload to "upload",
            Api.Recommend to "brand", Api.RecommendList to "recommend", Api.RecommendGoodsList to "recommend",
            Api.GetInfo to "storeInfo", Api.UpdateDealerPersonal to "register", Api.UpdateDealerStores to "register",
            Api.AccountsInfo to "money", Api.AccountList to "history", Api.LogList to "log", Api.GetAdList to "ad",
            Api.GoodsInfo to "goodsDetail", Api.OrderList to "orderList", Api.SearchOrder to "orderList",
            Api.OrderDetail to "orderDetail", Api.Center to "center", Api.Question to "question", Api.BuyPower to "buyPower",
            Api.GoodsRank to "buy", Api.GoodsHistory to "buyHistory", Api.ClientSearch to "searchClient",
            Api.SearchGoods to "goods", Api.SearchMaterial to "GoodsMaterialList", Api.City to "city",
            Api.CommentPoints to "point", Api.CommentList to "comment", Api.Address to "address",
            Api.EmployeeCreate to "employeeCreate", Api.EmployeeInfo to "employeeInfo", Api.EmployeeDataList to "employeeDataList",
            Api.EmployeeList to "employeeList", Api.CheckoutList to "ActFanliAccountLogV2", Api.ActFanliGoodsList to "ActFanliGoodsList",
            Api.ActFanliInfo to "ActFanliInfo", Api.ActFanliList to "ActFanliList", Api.GoodsMaterialList to "GoodsMaterialList",
            Api.GoodsMaterial to "GoodsMaterialList", Api.GoodsMaterialInfo to "GoodsMaterialInfo", Api.MoreDataAnalysis to "MoreDataAnalysis",
            Api.AboutUs to "question", Api.GetGoodsRelevant to "getGoodsRelevant", Api.OrderSettlement to "orderSettlement",
            Api.SubmitOrder to "submitOrder", Api.DataAnalysis to "dataHomeEntity", Api.DataAnalysisTrend to "dataAnalysisTrend",
            Api.CannotEarningList to "cannotEarningList", Api.EarningList to "EarningList", Api.GoodsStock to "GoodsStock",
            Api.GetProtocol to "question", Api.ArticleInfo to "question", Api.MsgList to "msgList", Api.MsgStatistics to "msgStatistics",
            Api.GetStaffGoodsWithMinNum to "getStaffGoodsWithMinNum", Api.ChangePriceV2 to "changePriceV2",
            Api.GetCategoryList to "getCategoryList", Api.MainHome to "mainHome", Api.SearchFilterAttr to "searchFilterAttr",
            Api.BuyingCheckOut to "buyingCheck", Api.BuyingDone to "buyingDone", Api.OrderReturnIndex to "orderList",
            Api.OrderReturnInfo to "orderReturnInfo", Api.SearchReturnOrder to "searchReturnOrder", Api.CompanyList to "companyList",
            Api.GetPayParam to "payParam", Api.OrderStatus to "orderStatus", Api.ChangeSelect to "changeSelect",
            Api.DelCart to "changeSelect", Api.GetCartNum to "getCarNum", Api.GetCarList to "getCarList",
            Api.GetBrandList to "getBrandList", Api.GetAccountLog to "getAccountLog", Api.GetRebateList to "getRebateList",
            Api.Config to "config")

        /** The part names of values passed one by one; a Map passes its own names. */
        private val NAMES = mapOf(
            Api.SendCode to listOf("tel", "type"), Api.FindPwd to listOf("type", "tel", "code", "password", "password2"),
            Api.CheckTel to listOf("tel", "code"), Api.CheckInvitationCode to listOf("code_sn"), Api.Feedback to listOf("content"),
            Api.UpdateStoreName to listOf("dealers_name"), Api.UpdateDealerPhone to listOf("dealers_phone"),
            Api.UpdateStoreLogo to listOf("dealers_logo"), Api.Upload to listOf("file"),
            Api.GoodsInfo to listOf("goods_id"), Api.GoodsMaterial to listOf("goods_id"), Api.CommentList to listOf("goods_id"),
            Api.CommentPoints to listOf("goods_id"), Api.GetGoodsRelevant to listOf("goods_id"), Api.GoodsStock to listOf("goods_sn"),
            Api.GoodsMaterialList to listOf("brand_id"), Api.GoodsMaterialInfo to listOf("id"), Api.AddClickNum to listOf("id"),
            Api.AddDownNum to listOf("id"), Api.AddShareNum to listOf("id"), Api.TogglePoint to listOf("id", "is_point"),
            Api.ActFanliInfo to listOf("id"), Api.ActFanliJoin to listOf("id"), Api.ActFanliGoodsList to listOf("act_id"),
            Api.OrderDetail to listOf("order_id"), Api.CancelOrder to listOf("order_id"), Api.EmployeeInfo to listOf("staff_id"),
            Api.ModifyStaffStatus to listOf("staff_id", "staff_statu"), Api.EmployeeDataList to listOf("year", "month"),
            Api.DataAnalysisTrend to listOf("type", "year"), Api.MoreDataAnalysis to listOf("type", "time_type"),
            Api.AccountList to listOf("status"), Api.ClientSearch to listOf("keywords"), Api.SearchGoods to listOf("keywords"),
            Api.GetAdList to listOf("code"), Api.GetProtocol to listOf("code"), Api.ArticleInfo to listOf("code"),
            Api.AboutUs to listOf("code"), Api.Question to listOf("code"))

        /**
         * Made on the first request and shared by every instance.
         */
        private val service by lazy { Retrofits.createApi(ApiService::class.java) }
        /**
         * Replies arrive on io threads; finish is posted here so it may touch views, dialogs and
         * toasts.
         */
        private val main = Handler(Looper.getMainLooper())
    }

    /**
     * An Api missing from METHODS uses "request"; first throws at construction when no method has
     * that name.
     */
    private val method = ApiService::class.java.methods.first { it.name == (METHODS[api] ?: "request") }
    /**
     * Unwraps Observable<JSONResult<X>> to X; the Api is paged only when X is a plain class
     * implementing IPageData, so a generic X counts as unpaged.
     */
    private val paged = ((method.genericReturnType as ParameterizedType).actualTypeArguments[0] as ParameterizedType)
        .actualTypeArguments[0].let { it is Class<*> && IPageData::class.java.isAssignableFrom(it) }

    private var listener: OnHttpLoadingListener<Api, IHttpResult<T>>? = null
    private var params: Array<out Any?> = emptyArray()
    /**
     * Extras go only into the HttpRequest for the listener, never into the parts.
     */
    private var extras: Array<out Any?> = emptyArray()
    private var isRefresh = true
    /** The page of the last request, which _reLoadData() asks for again, and of the last reply. */
    private var requested = 1
    /**
     * The page of the last successful reply, from which next pages are counted.
     */
    private var page = 1
    /**
     * The last successful reply; later failures keep it, so _hasCache and hasMoreData still answer
     * from it.
     */
    private var result: IHttpResult<T>? = null
    private var loading = false
    /**
     * Kept so finish can dismiss it; load shows a new one only while none is showing.
     */
    private var dialog: ProgressDialog? = null

    fun _setOnLoadingListener(listener: OnHttpLoadingListener<Api, IHttpResult<T>>?) {
        this.listener = listener
    }

    /**
     * A refresh always asks for page 1 and sends no extras.
     */
    fun _refreshData(vararg params: Any?) = _refreshDataWithExtra(emptyArray(), *params)

    fun _refreshDataWithExtra(extras: Array<out Any?>, vararg params: Any?) {
        // The extras are kept for _reLoadData until _loadData clears them.
        this.extras = extras
        load(true, 1, params)
    }

    /**
     * With the same values as the last paged request this asks for its next page; otherwise it
     * is a request of its own.
     */
    fun _loadData(vararg params: Any?) {
        // A next page needs a paged Api, an earlier successful reply and values equal element by
        // element to the last ones: after page 2 of ("a"), _loadData("a") asks for page 3, while
        // _loadData("b") asks for page 1.
        val next = paged && result != null && params.contentEquals(this.params)
        extras = emptyArray()
        load(false, if (next) page + 1 else 1, params)
    }

    /**
     * Repeats the last load as it was, with its refresh flag and requested page, even when that
     * load failed.
     */
    fun _reLoadData() = load(isRefresh, requested, params)

    /** true asks for the first page again, false for the next page, both with the last values. */
    override fun _reLoadData(isRefresh: Boolean) = load(isRefresh, if (isRefresh) 1 else page + 1, params)

    fun _hasCache(): Boolean = result != null

    override fun _isLoading(): Boolean = loading

    /**
     * With page 3 this asks hasNextPage(4); no reply or unpaged data gives false.
     */
    override fun hasMoreData(): Boolean = (result?.data as? IPageData<*>)?.hasNextPage(page + 1) ?: false

    private fun load(isRefresh: Boolean, page: Int, params: Array<out Any?>) {
        // The spread copies the arrays, so the listener's request does not change with the
        // caller's array.
        val request = HttpRequest(isRefresh, arrayOf(*params), arrayOf(*extras))
        val parts = parts(params, page)
        this.isRefresh = isRefresh
        this.params = params
        // requested moves now but page moves only on success, so a retry after a failure asks for
        // the same page.
        requested = page
        loading = true
        listener?.onLoadStart(api, request)
        // Needs an Activity from the context; without one no dialog is shown.
        if (api.showLoading && dialog?.isShowing != true) activity()?.let { dialog = ProgressDialog.show(it, null, "加载中…") }
        // The reflected method gets the service name and the parts; both outcomes are posted to
        // the main thread, and any error arrives there as a null reply.
        @Suppress("UNCHECKED_CAST")
        (method.invoke(service, api.service, parts) as Observable<JSONResult<T>>)
            .subscribeOn(Schedulers.io())
            .subscribe({ reply -> main.post { finish(request, reply, page) } },
                { main.post { finish(request, null, page) } })
    }

    private fun finish(request: HttpRequest, reply: JSONResult<T>?, page: Int) {
        loading = false
        // Skipped once the Activity is finishing or gone; the reference is dropped anyway so a
        // later load can show its own.
        dialog?.takeIf { it.isShowing && activity()?.isFinishing == false }?.dismiss()
        dialog = null
        // A closed screen gets nothing, not even the toast; a Dialog context never counts as
        // closed.
        if (closed()) return
        if (reply != null && reply.isSuccess()) {
            // Only a success moves page and result.
            this.page = page
            result = reply
            listener?.onLoadComplete(api, request, reply)
            return
        }
        // A failed reply shows its msg; a null msg, or no reply at all, shows the fixed
        // connection-failure text.
        val message = reply?.msg ?: "网络连接失败，请稍后重试"
        Toast.makeText(_app, message, Toast.LENGTH_SHORT).show()
        // The fourth argument is true when the request got no reply at all.
        listener?.onLoadError(api, request, reply, reply == null, message)
    }

    private fun parts(params: Array<out Any?>, page: Int): Map<String, RequestBody> {
        val values = LinkedHashMap<String, Any?>()
        // A single Map argument gives its own names; otherwise the Api's NAMES are zipped by
        // position, so values past the names are dropped and an Api without NAMES sends only token
        // and page, e.g. SendCode with ("x", 1) sends tel=x and type=1.
        val map = params.singleOrNull() as? Map<*, *>
        if (map != null) map.forEach { (key, value) -> values[key.toString()] = value }
        else NAMES[api]?.zip(params)?.forEach { (name, value) -> values[name] = value }
        // Always sent, "" when logged out, so that no request goes without a part.
        values["token"] = UserInfoManager.token ?: ""
        // page goes only to paged Apis and overwrites a page key from the Map.
        if (paged) values["page"] = page
        val parts = LinkedHashMap<String, RequestBody>()
        // Null values send no part; a File's key carries its filename after the name and its bytes
        // go as octet-stream; anything else is its toString() as text/plain.
        for ((name, value) in values) when (value) {
            null -> {}
            is File -> parts["$name\"; filename=\"${value.name}"] = RequestBody.create(MediaType.parse("application/octet-stream"), value)
            else -> parts[name] = RequestBody.create(MediaType.parse("text/plain"), value.toString())
        }
        return parts
    }

    /**
     * A detached Fragment or a Dialog without an owner gives null.
     */
    private fun activity(): Activity? = when (context) {
        is Activity -> context
        is Fragment -> context.activity
        is Dialog -> context.ownerActivity
        else -> null
    }

    /**
     * Only a finishing Activity or a Fragment no longer added counts as closed.
     */
    private fun closed(): Boolean = when (context) {
        is Activity -> context.isFinishing
        is Fragment -> !context.isAdded
        else -> false
    }
}
