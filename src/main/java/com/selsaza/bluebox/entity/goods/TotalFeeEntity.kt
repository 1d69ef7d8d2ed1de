/*
 * Wraps a single TotalFee in a BaseEntity subtype, under totalFee.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

data class TotalFeeEntity(
    val totalFee: TotalFee
): BaseEntity()
