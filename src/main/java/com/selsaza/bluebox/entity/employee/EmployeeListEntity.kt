/*
 * Holds a paged employee list as a BasePageEntity whose rows are X.
 */
package com.selsaza.bluebox.entity.employee

import com.selsaza.bluebox.entity.BasePageEntity

class EmployeeListEntity : BasePageEntity<EmployeeListEntity.X>(){

    /**
     * staff_statu is the only var, so a row's status can be updated in place while every other
     * field stays fixed.
     */
    data class X(
        val created_at_str: String,
        val dealers_id: String,
        val last_ip: String,
        val last_login_str: String,
        val staff_id: String,
        val staff_name: String,
        var staff_statu: String,
        val staff_tel: String
    )

}
