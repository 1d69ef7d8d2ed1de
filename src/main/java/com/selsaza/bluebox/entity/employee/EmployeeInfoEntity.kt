/*
 * Holds one employee's detail record as a BaseInfoEntity typed by the nested Info class, which
 * includes pricing, login, earning and count fields.
 */
package com.selsaza.bluebox.entity.employee

import com.selsaza.bluebox.entity.BaseInfoEntity

class EmployeeInfoEntity : BaseInfoEntity<EmployeeInfoEntity.Info>(){

    /**
     * Every field is a non-null String, so numbers such as order_count, user_count or
     * total_earning must be parsed before any arithmetic.
     */
    data class Info(
        val chang_price: String,
        val change_price_ratio: String,
        val dealers_id: String,
        val default_pass: String,
        val last_ip: String,
        val last_login_str: String,
        val order_count: String,
        val staff_id: String,
        val staff_name: String,
        val staff_statu: String,
        val staff_tel: String,
        val top: String,
        val total_earning: String,
        val user_count: String,
        val add_price: String
    )
}
