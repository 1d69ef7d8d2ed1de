/*
 * Names remote service calls as enum constants, each pairing a dot-separated service string with a
 * showLoading flag. Entries that give only a string take the flag's default of true, and those
 * that pass false opt out of it. Several constants carry the same service string and differ only
 * in name or flag, so a constant cannot be recovered from its string alone. The enum holds nothing
 * beyond these two values per constant: no request parameters, paths or response types.
 */
package com.selsaza.bluebox.network

/**
 * The empty-string default for service is never taken, since every constant passes a string;
 * showLoading defaults to true, so Login("Dealer.Login.Login") carries true while KeFu below
 * passes false explicitly.
 */
enum class Api(val  service:String = "", val showLoading:Boolean = true ) {
    AppUpdate("Dealer.AppVersion.New_AppVersion"),
    Login("Dealer.Login.Login"),
    RegisterPersonal("Dealer.Login.RegisterPersonal"),
    RegisterStores("Dealer.Login.RegisterStores"),
    StaffLogin("Dealer.Login.StaffLogin"),
    CheckInvitationCode("Dealer.Login.GetSellShareCode"),
    CheckTel("Dealer.Login.CheckTel"),
    FindPwd("Dealer.Login.FindLoginPass"),
    Logout("Dealer.Login.Logout"),
    Home("Dealer.Index.Index"),
    GoodsList("Dealer.Goods.GoodsList"),
    Feedback("Dealer.Dealer.SaveSuggest"),
    BindBankCard("Dealer.Dealer.SaveBankCard"),
    /**
     * First entry to pass false; the second constructor argument is positional, so any value
     * written here sets showLoading.
     */
    KeFu("Dealer.Dealer.CustomerService",false),
    BandCardInfo("Dealer.Dealer.BankCardInfo",false),
    /**
     * Several entries, such as this one, SendCode and GoodsStock, use a Common. prefix instead of
     * Dealer., and the Addons. entries further down have five dot-separated parts instead of
     * three; the enum stores the whole string with no separate prefix field and nothing here
     * splits it.
     */
    Upload("Common.Common.FileUp"),
    RecommendBrand("Dealer.Recommend.RecommendBrand"),
    RecommendGoods("Dealer.Recommend.RecommendGoods"),
    Recommend("Dealer.Recommend.Index",false),
    RecommendList("Dealer.Index.GetGoodsList",false),
    RecommendGoodsList("Dealer.Recommend.GetRecommList",false),
    GetInfo("Dealer.DealerInfo.GetInfo",false),
    StoreInfo("Dealer.DealerInfo.Index"),
    UpdateDealerPersonal("Dealer.DealerInfo.UpdateDealerPersonal"),
    UpdateDealerStores("Dealer.DealerInfo.UpdateDealerStores"),
    UpdateStoreLogo("Dealer.DealerInfo.UpdateDealerLogo"),
    UpdateStoreName("Dealer.DealerInfo.UpdateDealerName"),
    UpdateDealerPhone("Dealer.DealerInfo.UpdateDealerPhone"),
    SendCode("Common.SendTel.SendCode"),
    // 资金明细
    AccountsInfo("Dealer.DealersAccount.AccountsInfo",false),
    AccountList("Dealer.DealersAccount.AccountList",false),
    LogList("Dealer.DealersAccount.LogList",false),
    /**
     * Same service as City; only the constant differs.
     */
    GetRegion("Common.Common.GetRegion"),
    GetAdList("Common.Common.GetAdList"),
    GoodsInfo("Dealer.Goods.GoodsInfo",false),
    // 订单
    OrderList("Dealer.Order.OrderList",false),
    ReturnList("Dealer.Order.ReturnList",false),
    /**
     * Shares Dealer.Order.OrderList with OrderList and has the same false flag, so the two differ
     * only by constant name.
     */
    SearchOrder("Dealer.Order.OrderList",false),
    OrderDetail("Dealer.Order.OrderInfo",false),
    Center("Dealer.Index.CenterV2",false),

    GetMoney("Dealer.DealersAccount.GetMoney"),
    Question("Dealer.DealersAccount.EarningsQuestion"),
    // 商品详情
    BuyPower("Dealer.DetailsGoods.GetBuyPower",false),
    GoodsRank("Dealer.DetailsGoods.GetBuyRank",false),
    GoodsHistory("Dealer.DetailsGoods.GetBuyRecord",false),
    ClientSearch("Dealer.DealerInfo.GetLi",false),
    /**
     * Same service string as GoodsList, but with showLoading false where GoodsList takes the
     * default true; choosing SearchGoods over GoodsList changes only that flag.
     */
    SearchGoods("Dealer.Goods.GoodsList",false),
    /**
     * Dealer.GoodsMaterial.GoodsMaterialList is shared by three constants, this one plus
     * GoodsMaterialList and GoodsMaterial below, all passing false.
     */
    SearchMaterial("Dealer.GoodsMaterial.GoodsMaterialList",false),
    /**
     * Same service as GetRegion.
     */
    City("Common.Common.GetRegion"),
    CommentPoints("Dealer.Goods.CommentPoints"),
    CommentList("Dealer.Goods.CommentList"),
    CatFilterAttr("Dealer.Goods.CatFilterAttr"),
    // 取消订单
    CancelOrder("Dealer.Order.Cancel"),
    // 员工
    ChangePrice("Dealer.DealerStaff.ChangePrice"),
    ChangePriceRatio("Dealer.DealerStaff.ChangePriceRatio"),
    // 地址
    GetAddress("Dealer.DealersAddress.GetAddress"),
    Address("Dealer.DealersAddress.Index",false),
    RemoveAddress("Dealer.DealersAddress.Remove"),
    SaveAddress("Dealer.DealersAddress.SaveAddress"),
    SetDefaultAddress("Dealer.DealersAddress.SetDefaultAddress"),
    // 员工管理
    EmployeeCreate("Dealer.DealerStaff.StaffSaveV3"),
    EmployeeInfo("Dealer.DealerStaff.GetInfo"),
    EmployeeDataList("Dealer.DealerStaff.GetSalesList",false),
    EmployeeList("Dealer.DealerStaff.GetList",false),
    ModifyStaffStatus("Dealer.DealerStaff.ToggleStaffStatu"),
    // 返利规则
    ActFanliAccountLog("Dealer.ActFanli.ActFanliAccountLog"),
    CheckoutList("Dealer.ActFanli.CheckoutList"),
    ActFanliGoodsList("Dealer.ActFanli.ActFanliGoodsList"),
    ActFanliInfo("Dealer.ActFanli.ActFanliInfo",false),
    ActFanliJoin("Dealer.ActFanli.ActFanliJoin"),
    ActFanliList("Dealer.ActFanli.ActFanliList",false),
    // 去赚钱
    GoodsMaterialList("Dealer.GoodsMaterial.GoodsMaterialList",false),
    /**
     * Identical in both fields to GoodsMaterialList and SearchMaterial.
     */
    GoodsMaterial("Dealer.GoodsMaterial.GoodsMaterialList",false),
    GoodsMaterialInfo("Dealer.GoodsMaterial.GoodsMaterialInfo"),
    MoreDataAnalysis("Dealer.Index.MoreDataAnalysis"),
    AboutUs("Common.Common.AboutUs"),
    // 商品
    GetGoodsRelevant("Dealer.Goods.GetGoodsRelevant"),
    // 选购
    OrderSettlement("Dealer.Cart.CheckOutV3"),
    SubmitOrder("Dealer.Cart.DoneV3"),
    DataAnalysis("Dealer.DetailsGoods.DataAnalysis",false),
    DataAnalysisTrend("Dealer.DetailsGoods.DataAnalysisTrend"),
    CannotEarningList("Dealer.DealersAccount.CannotEarningList",false),
    TogglePoint("Dealer.GoodsMaterial.TogglePoint"),
    AddClickNum("Dealer.GoodsMaterial.AddClickNum"),
    AddDownNum("Dealer.GoodsMaterial.AddDownNum"),
    AddShareNum("Dealer.GoodsMaterial.AddShareNum"),
    /**
     * Takes the default true, unlike CannotEarningList above, which passes false.
     */
    EarningList("Dealer.DealersAccount.EarningList"),
    GoodsStock("Common.Goods.GoodsStock"),
    GetProtocol("Common.Protocol.GetProtocol"),
    Config("Common.Common.Cfglist", false),
    // 获取文章信息
    ArticleInfo("Common.Article.ArticleInfo"),
    //客服消息
    MsgList("Dealer.MsgUsers.MsgList", false),
    MsgCheck("Dealer.MsgUsers.MsgCheck", false),
    MsgStatistics("Dealer.MsgUsers.MsgStatistics", false),
    // 绑卡
    SetAccountType("Dealer.Dealer.SaveBankCardV3"),
    // 授权链接申请对账单
    ControlGoodsApply("Dealer.Goods.ControlGoodsApply"),
    // 根据要货货品最小数量返回员工带价格的商品
    GetStaffGoodsWithMinNum("Dealer.Goods.GetStaffGoodsWithMinNum", false),
    // 授权链接定价2.0
    ChangePriceV2("Dealer.DealerStaff.ChangePriceV2"),
    // 授权链接申请确认
    ControlMsgConfirm("Dealer.Goods.ControlMsgConfirm"),
    // 获取分类
    GetCategoryList("Dealer.Category.GetList"),
    //获取拼团和首页轮播图等
    MainHome("Dealer.Index.IndexV2"),
    SearchFilterAttr("Dealer.Goods.SearchFilterAttr"),
    // 自由拼团结算页，订单确认页
    BuyingCheckOut("Dealer.Cart.BuyingCheckOut"),
    // 自由拼团提交订单，生成支付参数
    BuyingDone("Dealer.Cart.BuyingDone"),
    // 申请售后
    OrderReturnApply("Addons.Order.Dealer.OrderReturn.Apply"),
    // 售后商品列表
    OrderReturnIndex("Addons.Order.Dealer.OrderReturn.Index",false),
    // 售后详情
    OrderReturnInfo("Addons.Order.Dealer.OrderReturn.Info",false),
    // 可售后订单
    SearchReturnOrder("Addons.Order.Dealer.OrderReturn.SearchReturnOrder"),
    // 重新填写物流
    UpReshippingInfo("Addons.Order.Dealer.OrderReturn.UpReshippingInfo"),
    // 快递公司列表
    CompanyList("Addons.Order.Common.Logistics.CompanyList"),
    // 是否要确认账号名称
    OfflinePayApply("Dealer.Cart.OfflinePayApply"),
    // 获取支付信息
    GetPayParam("Dealer.Cart.GetPayParam"),
    // 查询订单状态
    OrderStatus("Dealer.Order.OrderStatus"),
    /**
     * The CartOrder entries from here to DelCart take the default flag of true, while GetCartNum
     * and GetCarList pass false and GetCartPrice keeps true.
     */
    AddCart("Dealer.CartOrder.AddCart"),
    ChangeNum("Dealer.CartOrder.ChangeNum"),
    ChangeSelect("Dealer.CartOrder.ChangeSelect"),
    ClearCart("Dealer.CartOrder.ClearCart"),
    DelCart("Dealer.CartOrder.DelCart"),
    GetCartNum("Dealer.CartOrder.GetCartNum",false),
    GetCartPrice("Dealer.CartOrder.GetCartPrice"),
    GetCarList("Dealer.CartOrder.GetList",false),
    GetBrandList("Dealer.CouponRebate.GetBrandList",false),
    GetAccountLog("Dealer.CouponRebate.GetAccountLog"),
    /**
     * The trailing comma after the last constant is allowed in Kotlin, and no semicolon is needed
     * because the enum declares no members after its entries; adding a method or property body
     * would require a semicolon after this entry.
     */
    GetRebateList("Dealer.CouponRebate.GetRebateList",false),
}
