/*
 * Response model adding an order_sn and a pay_data string to BaseEntity.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

class PayParamEntity(
	val order_sn: String,
	val pay_data: String
) : BaseEntity()
