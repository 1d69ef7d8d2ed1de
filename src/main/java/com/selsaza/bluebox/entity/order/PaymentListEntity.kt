/*
 * Plain data class of four Boolean flags that, unlike its neighbours, extends no base entity.
 */
package com.selsaza.bluebox.entity.order

data class PaymentListEntity(
	val offline_remit: Boolean,
	val yl_alipay_app: Boolean,
	val yl_uac_app: Boolean,
	val yl_wx_app: Boolean
)
