/*
 * Declares the Retrofit interface through which the app talks to its server. Every operation is a
 * multipart POST to the root path, and only the service query parameter picks what the server
 * runs. Callers pass that service name and a map of form parts. Retrofit turns each map entry into
 * one part and parses each reply into a JSONResult around the entity type the method declares. All
 * methods except uploadFor return an rx Observable, while uploadFor returns a plain Call that the
 * caller runs or enqueues itself.
 */
package com.selsaza.bluebox.network

import com.selsaza.bluebox.entity.CategoryListEntity
import com.selsaza.bluebox.entity.VoidEntity
import com.selsaza.bluebox.entity.active.ActiveDetailEntity
import com.selsaza.bluebox.entity.active.ActiveListEntity
import com.selsaza.bluebox.entity.active.RebateEntity
import com.selsaza.bluebox.entity.active.RebateVEntity
import com.selsaza.bluebox.entity.address.AddressListEntity
import com.selsaza.bluebox.entity.address.CityEntity
import com.selsaza.bluebox.entity.address.GetAddressEntity
import com.selsaza.bluebox.entity.common.QuestionEntity
import com.selsaza.bluebox.entity.common.UploadEntity
import com.selsaza.bluebox.entity.data.ClientListEntity
import com.selsaza.bluebox.entity.data.DataAnalysisTrendEntity
import com.selsaza.bluebox.entity.data.DataHomeEntity
import com.selsaza.bluebox.entity.data.MoreDataEntity
import com.selsaza.bluebox.entity.employee.EmployeeChangeEntity
import com.selsaza.bluebox.entity.employee.EmployeeCreateEntity
import com.selsaza.bluebox.entity.employee.EmployeeDataListEntity
import com.selsaza.bluebox.entity.employee.EmployeeGoodsEntity
import com.selsaza.bluebox.entity.employee.EmployeeInfoEntity
import com.selsaza.bluebox.entity.employee.EmployeeListEntity
import com.selsaza.bluebox.entity.goods.BrandEntity
import com.selsaza.bluebox.entity.goods.BuyEntity
import com.selsaza.bluebox.entity.goods.CarCountEntity
import com.selsaza.bluebox.entity.goods.CarsEntity
import com.selsaza.bluebox.entity.goods.CommentEntity
import com.selsaza.bluebox.entity.goods.FilterEntity
import com.selsaza.bluebox.entity.goods.GetGoodsRelevantEntity
import com.selsaza.bluebox.entity.goods.GoodsCountEntity
import com.selsaza.bluebox.entity.goods.GoodsDetailEntity
import com.selsaza.bluebox.entity.goods.PointEntity
import com.selsaza.bluebox.entity.goods.RecommendEntity
import com.selsaza.bluebox.entity.goods.SearchFilterAttrEntity
import com.selsaza.bluebox.entity.goods.TotalFeeEntity
import com.selsaza.bluebox.entity.home.AdEntity
import com.selsaza.bluebox.entity.home.ConfigEntity
import com.selsaza.bluebox.entity.home.HomeEntity
import com.selsaza.bluebox.entity.home.MainHomeEntity
import com.selsaza.bluebox.entity.home.MessageEntity
import com.selsaza.bluebox.entity.home.VersionEntity
import com.selsaza.bluebox.entity.material.MaterialInfoEntity
import com.selsaza.bluebox.entity.material.MaterialListEntity
import com.selsaza.bluebox.entity.money.AccountLogEntity
import com.selsaza.bluebox.entity.money.BrandListEntity
import com.selsaza.bluebox.entity.money.BuyHistoryEntity
import com.selsaza.bluebox.entity.money.BuyPowerEntity
import com.selsaza.bluebox.entity.money.CanntEarningListEntity
import com.selsaza.bluebox.entity.money.EarningEntity
import com.selsaza.bluebox.entity.money.HistoryEntity
import com.selsaza.bluebox.entity.money.IncomeExpenseEntity
import com.selsaza.bluebox.entity.money.MoneyManagerEntity
import com.selsaza.bluebox.entity.money.RebateWalletEntity
import com.selsaza.bluebox.entity.order.BuyingCheckEntity
import com.selsaza.bluebox.entity.order.BuyingDoneEntity
import com.selsaza.bluebox.entity.order.CompanyEntity
import com.selsaza.bluebox.entity.order.OrderDetailEntity
import com.selsaza.bluebox.entity.order.OrderListEntity
import com.selsaza.bluebox.entity.order.OrderSettlementEntity
import com.selsaza.bluebox.entity.order.OrderSubmitEntity
import com.selsaza.bluebox.entity.order.PayParamEntity
import com.selsaza.bluebox.entity.order.PayStatusEntity
import com.selsaza.bluebox.entity.order.RefundDetailEntity
import com.selsaza.bluebox.entity.order.SearchReturnOrderEntity
import com.selsaza.bluebox.entity.user.AccountInfoEntity
import com.selsaza.bluebox.entity.user.BusinessEntity
import com.selsaza.bluebox.entity.user.KeFuEntity
import com.selsaza.bluebox.entity.user.LoginEntity
import com.selsaza.bluebox.entity.user.SellShareCodeEntity
import com.selsaza.bluebox.entity.user.StaffLoginEntity
import com.selsaza.bluebox.entity.user.StoreInfoEntity
import com.selsaza.bluebox.entity.user.UnReadEntity
import com.selsaza.bluebox.entity.user.UserInfoEntity

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

import rx.Observable

/**
 * 统一接口
 * */

interface ApiService {

    @Multipart
    @POST("/")
    fun home(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<HomeEntity>>

    /**
     * Each key in params becomes the name of one form-data part, and its RequestBody becomes that
     * part's content. A null value in the map makes Retrofit throw when it builds the request. An
     * empty map cannot be sent either, because an OkHttp multipart body needs at least one part,
     * so callers must pass at least one entry even when the service takes no arguments.
     */
    @Multipart
    @POST("/")
    fun brand(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BrandEntity>>

    /**
     * recommend, goods and ActFanliGoodsList all parse into RecommendEntity, so one piece of
     * parsing and display code can take any of the three replies. Which list comes back still
     * depends only on the service string.
     */
    @Multipart
    @POST("/")
    fun recommend(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<RecommendEntity>>

    /**
     * Files go through the same map as plain fields, as RequestBody values. The part header
     * Retrofit writes carries only the map key as the name, and each part's media type comes from
     * the content type of the RequestBody the caller built.
     */
    @Multipart
    @POST("/")
    fun upload(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<UploadEntity>>

    /**
     * Builds the same request shape as upload but returns a Call. execute() blocks the calling
     * thread until the reply arrives, so on Android it must run off the main thread; enqueue()
     * delivers the result through a callback instead. A Call can run only once, so a retry needs
     * clone().
     */
    @Multipart
    @POST("/")
    fun uploadFor(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Call<JSONResult<UploadEntity>>

    /**
     * With the RxJava 1 call adapter, every subscription to the returned Observable sends a new
     * POST. Subscribing twice, for example through a retry operator, therefore repeats the
     * request, and unsubscribing before the reply cancels the underlying call.
     */
    @Multipart
    @POST("/")
    fun checkUpdate(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<VersionEntity>>

    @Multipart
    @POST("/")
    fun ad(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<AdEntity>>

    @Multipart
    @POST("/")
    fun filter(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<FilterEntity>>

    @Multipart
    @POST("/")
    fun goods(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<RecommendEntity>>

    /**
     * login and register both parse into LoginEntity, so the code that handles a login reply can
     * handle either one. The server tells them apart only by the service name passed in.
     */
    @Multipart
    @POST("/")
    fun login(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<LoginEntity>>

    @Multipart
    @POST("/")
    fun register(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<LoginEntity>>

    /**
     * findPwd, saveAddress, deleteAddress, request and setAccountType all use VoidEntity as their
     * result type, so all five replies are parsed the same way.
     */
    @Multipart
    @POST("/")
    fun findPwd(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<VoidEntity>>

    @Multipart
    @POST("/")
    fun config(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<ConfigEntity>>

    @Multipart
    @POST("/")
    fun history(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<HistoryEntity>>

    @Multipart
    @POST("/")
    fun goodsDetail(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<GoodsDetailEntity>>

    @Multipart
    @POST("/")
    fun comment(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<CommentEntity>>

    /**
     * The method name does not choose the endpoint: the service string does. If getCategoryList is
     * called with a service name meant for another method, the reply is still parsed as
     * CategoryListEntity.
     */
    @Multipart
    @POST("/")
    fun getCategoryList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<CategoryListEntity>>


    @Multipart
    @POST("/")
    fun address(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<AddressListEntity>>

    @Multipart
    @POST("/")
    fun city(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<CityEntity>>

    @Multipart
    @POST("/")
    fun saveAddress(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<VoidEntity>>

    @Multipart
    @POST("/")
    fun deleteAddress(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<VoidEntity>>

    @Multipart
    @POST("/")
    fun getAddress(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<GetAddressEntity>>

    @Multipart
    @POST("/")
    fun getStaffGoodsWithMinNum(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<EmployeeGoodsEntity>>

    @Multipart
    @POST("/")
    fun buy(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BuyEntity>>

    @Multipart
    @POST("/")
    fun submitOrder(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<OrderSubmitEntity>>

    @Multipart
    @POST("/")
    fun orderList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<OrderListEntity>>

    @Multipart
    @POST("/")
    fun orderDetail(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<OrderDetailEntity>>

    /**
     * buyPower and buyHistory parse into different entities (BuyPowerEntity and BuyHistoryEntity),
     * so each needs the service name whose reply has the matching shape.
     */
    @Multipart
    @POST("/")
    fun buyPower(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BuyPowerEntity>>

    @Multipart
    @POST("/")
    fun buyHistory(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BuyHistoryEntity>>

    @Multipart
    @POST("/")
    fun buyingCheck(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BuyingCheckEntity>>

    @Multipart
    @POST("/")
    fun payParam(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<PayParamEntity>>

    @Multipart
    @POST("/")
    fun buyingDone(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BuyingDoneEntity>>

    @Multipart
    @POST("/")
    fun kefu(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<KeFuEntity>>

    @Multipart
    @POST("/")
    fun question(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<QuestionEntity>>


    /**
     * Method names and entity names do not match one to one here. store parses into
     * UserInfoEntity, center into StoreInfoEntity, and storeInfo into BusinessEntity, so read the
     * type argument, not the method name, to know what a reply holds.
     */
    @Multipart
    @POST("/")
    fun store(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<UserInfoEntity>>

    @Multipart
    @POST("/")
    fun center(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<StoreInfoEntity>>

    @Multipart
    @POST("/")
    fun staffLogin(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<StaffLoginEntity>>

    @Multipart
    @POST("/")
    fun checkInvitationCode(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<SellShareCodeEntity>>

    @Multipart
    @POST("/")
    fun storeInfo(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BusinessEntity>>

    @Multipart
    @POST("/")
    fun getCarList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<CarsEntity>>

    @Multipart
    @POST("/")
    fun getBrandList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<BrandListEntity>>

    @Multipart
    @POST("/")
    fun searchFilterAttr(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<SearchFilterAttrEntity>>

    /**
     * changeSelect returns a TotalFeeEntity rather than an entity named after the method, so its
     * result is read with the fee type.
     */
    @Multipart
    @POST("/")
    fun changeSelect(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<TotalFeeEntity>>

    @Multipart
    @POST("/")
    fun msgList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<MessageEntity>>

    @Multipart
    @POST("/")
    fun msgStatistics(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<UnReadEntity>>

    /**
     * request accepts any service name and parses every reply as VoidEntity, so it gives no typed
     * payload back to the caller.
     */
    @Multipart
    @POST("/")
    fun request(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<VoidEntity>>

    @Multipart
    @POST("/")
    fun mainHome(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<MainHomeEntity>>

    @Multipart
    @POST("/")
    fun money(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<MoneyManagerEntity>>

    /**
     * log parses into IncomeExpenseEntity. getAccountLog uses AccountLogEntity and
     * ActFanliAccountLog uses RebateEntity, so the three account-log style calls cannot share a
     * result handler.
     */
    @Multipart
    @POST("/")
    fun log(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<IncomeExpenseEntity>>

    @Multipart
    @POST("/")
    fun getGoodsRelevant(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<GetGoodsRelevantEntity>>

    @Multipart
    @POST("/")
    fun point(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<PointEntity>>

    @Multipart
    @POST("/")
    fun getCarNum(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<CarCountEntity>>

    @Multipart
    @POST("/")
    fun companyList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<CompanyEntity>>

    @Multipart
    @POST("/")
    fun orderSettlement(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<OrderSettlementEntity>>

    /**
     * orderStatus parses into PayStatusEntity, and orderReturnInfo below parses into
     * RefundDetailEntity; again the entity, not the method name, fixes the reply shape.
     */
    @Multipart
    @POST("/")
    fun orderStatus(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<PayStatusEntity>>


    @Multipart
    @POST("/")
    fun orderReturnInfo(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<RefundDetailEntity>>

    /**
     * cannotEarningList and EarningList use different entities (CanntEarningListEntity and
     * EarningEntity), so their replies are parsed against different fields.
     */
    @Multipart
    @POST("/")
    fun cannotEarningList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<CanntEarningListEntity>>

    /**
     * Several methods start with a capital letter, such as EarningList, the ActFanli methods,
     * GoodsMaterialList, GoodsMaterialInfo, GoodsStock and MoreDataAnalysis. Callers must use
     * these names exactly as written, and Retrofit does not use the method name to build the
     * request.
     */
    @Multipart
    @POST("/")
    fun EarningList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<EarningEntity>>

    @Multipart
    @POST("/")
    fun searchReturnOrder(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<SearchReturnOrderEntity>>

    @Multipart
    @POST("/")
    fun getAccountLog(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<AccountLogEntity>>

    @Multipart
    @POST("/")
    fun ActFanliGoodsList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<RecommendEntity>>

    @Multipart
    @POST("/")
    fun setAccountType(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<VoidEntity>>

    @Multipart
    @POST("/")
    fun ActFanliInfo(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<ActiveDetailEntity>>

    @Multipart
    @POST("/")
    fun employeeList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<EmployeeListEntity>>

    @Multipart
    @POST("/")
    fun employeeInfo(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<EmployeeInfoEntity>>

    @Multipart
    @POST("/")
    fun employeeCreate(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<EmployeeCreateEntity>>

    /**
     * GoodsMaterialList and GoodsMaterialInfo form a pair with separate entities,
     * MaterialListEntity and MaterialInfoEntity.
     */
    @Multipart
    @POST("/")
    fun GoodsMaterialList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<MaterialListEntity>>

    @Multipart
    @POST("/")
    fun GoodsMaterialInfo(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<MaterialInfoEntity>>

    @Multipart
    @POST("/")
    fun ActFanliList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<ActiveListEntity>>

    @Multipart
    @POST("/")
    fun ActFanliAccountLog(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<RebateEntity>>

    /**
     * The V2 variant has its own RebateVEntity result, so it and ActFanliAccountLog are not
     * interchangeable. A reply read through the other method's type is parsed against the wrong
     * fields.
     */
    @Multipart
    @POST("/")
    fun ActFanliAccountLogV2(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<RebateVEntity>>

    @Multipart
    @POST("/")
    fun getRebateList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<RebateWalletEntity>>

    @Multipart
    @POST("/")
    fun accountInfo(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<AccountInfoEntity>>

    @Multipart
    @POST("/")
    fun employeeDataList(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<EmployeeDataListEntity>>

    @Multipart
    @POST("/")
    fun changePriceV2(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<EmployeeChangeEntity>>

    /**
     * GoodsStock parses into GoodsCountEntity, a different type from the CarCountEntity that
     * getCarNum uses.
     */
    @Multipart
    @POST("/")
    fun GoodsStock(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<GoodsCountEntity>>

    @Multipart
    @POST("/")
    fun dataAnalysisTrend(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<DataAnalysisTrendEntity>>

    @Multipart
    @POST("/")
    fun MoreDataAnalysis(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<MoreDataEntity>>

    @Multipart
    @POST("/")
    fun searchClient(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<ClientListEntity>>

    /**
     * A new operation needs the same two annotations, the same two parameters and its own entity
     * as the JSONResult type argument. Keeping that type argument in the return type is what lets
     * the converter see the full parameterized type.
     */
    @Multipart
    @POST("/")
    fun dataHomeEntity(@Query("service") service: String, @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<JSONResult<DataHomeEntity>>

}
