/*
 * Defines per-staff rows used as the nullable item type of BasePageEntity.
 */
package com.selsaza.bluebox.entity.employee

import com.selsaza.bluebox.entity.BasePageEntity

class EmployeeDataListEntity : BasePageEntity<
            EmployeeDataListEntity.X?
        >() {
    /**
     * Counts and amounts are strings too, so arithmetic needs parsing first.
     */
    data class X(
        val staff_id: String,
        val staff_name: String,
        val order_count: String,
        val total_earning: String,
        val total_sales_amount: String,
        val total_sales_num: String)
}
