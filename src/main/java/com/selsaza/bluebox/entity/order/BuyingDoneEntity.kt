package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

/**
 *@describe 订单实体
 */
class BuyingDoneEntity(
    val order_sn: String,
    val order_id: String,
    val payment_list: PaymentListEntity,
    val chain_bank_info: ChainBankInfo,
    val is_chain_special_area: String, //是否连锁专区
): BaseEntity()
