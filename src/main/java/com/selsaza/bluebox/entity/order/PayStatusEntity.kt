/*
 * Response model that types BaseInfoEntity's payload as Info, a single pay_status string.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseInfoEntity

class PayStatusEntity : BaseInfoEntity<PayStatusEntity.Info>() {

	data class Info(
		val pay_status: String
	)
}
