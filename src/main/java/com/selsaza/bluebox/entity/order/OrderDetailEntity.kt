/*
 * Holds the full detail of one order as immutable data classes: goods lines, header info, status
 * history, shipments, tracking steps, return state and payment data. It has no logic, and amounts,
 * times and flags are kept as strings, so callers must parse them before computing or comparing.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

/**
 * Goods, actions, shipments and logs are lists that may be empty. Info, ReturnInfo, payment and
 * bank info are single non-null objects.
 */
data class OrderDetailEntity (
        val goods_list: List<Goods>,
        val info: Info,
        val order_status_log: List<OrderAction>,
        val shipping_info: List<ShippingInfo>,
        val shipping_log: List<ShippingLog>,
        val return_info: ReturnInfo,
        val payment_list: PaymentListEntity,
        val chain_bank_info: ChainBankInfo,
        val  is_chain_special_area:String
) : BaseEntity(){

    /**
     * Quantity and ids are Int, but the unit price is a string.
     */
    data class Goods(
            val goods_attr: String,
            val goods_id: Int,
            val goods_img: String,
            val goods_name: String,
            val goods_number: Int,
            val goods_price: String,
            val rec_id: Int,
            val validity_date: String
    )

    /**
     * One entry of the order's status history.
     */
    data class OrderAction(
            val action_status: String,
            val action_no: String,
            val from_yo: String,
            val action_note: String,
            val created_at_str: String,
            val msg: String
    )

    /**
     * Kept in a list, so one order can carry several carriers and tracking numbers.
     */
    data class ShippingInfo(
            val shipping_name: String, //物流公司名称
            val tracking_no: String    //物流单号
    )

    /**
     * One tracking step, with its time as a string.
     */
    data class ShippingLog(
            val context: String,
            val time_str: String
    )

    /**
     * staff_name is the only nullable field in the file. Flags such as can_pay or can_apply_return
     * are strings, not booleans.
     */
    data class Info(
            val address: String,   //收货人地址
            val city_name: String,     //城市名称
            val consignee: String, //收货人姓名
            val created_at_str: String,    //下单时间
            val district_name: String, //区县名称
            val goods_amount: String,  //商品价格
            val integral_money: String,
            val mobile: String,    //收货人联系电话
            val money_paid: String,
            val order_amount: String,  //订单金额
            val order_id: Int,
            val order_sn: String,  //订单编号
            val order_status: String,
            val order_status_str: String,  //订单状态
            val pay_time_str: String,  //支付时间
            val province_name: String, //省份名称
            val remark: String,    //订单提交时填的备注
            val sale_dealers_address: String,  //业务经销商地址
            val sale_dealers_name: String, //业务经销商名称
            val sale_dealers_phone: String,    //业务经销商电话
            val sale_link_man: String, //业务联系人
            val separate_money: String,
            val shipping_fee: String,  //运费
            val shipping_time_str: String,     //订单发货时间
            val staff_name: String?,    //员工经理赠送的员工名字
            val surplus: String,   //账户余额
            val tax_amount: String,    //税费
            val can_apply_return: String,  //可否进行退货操作
            val have_return: String,   //是否进行过退货操作
            val is_self_buying: String,    //是否自购
            val can_pay: String,
            val rebate_amount: String  //返利
    )

    /**
     * One cancel or return record rather than a list.
     */
    data class ReturnInfo(
            val reorder_id: String,    //取消/退货单id
            val reorder_sn: String,    //取消/退货单号
            val re_statu_yo: String,   //取消/退货状态
            val created_at: String,
            val re_statu_yo_str: String    //取消/退货状态描述
    )
}
