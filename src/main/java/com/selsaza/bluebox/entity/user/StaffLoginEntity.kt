/*
 * Wraps an Info in BaseInfoEntity holding staff ids, name, phone and last-login data; every field,
 * ids included, is declared a non-null String.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseInfoEntity

/**
 * 员工登录
 */
class StaffLoginEntity: BaseInfoEntity<StaffLoginEntity.Info>() {
    data class Info(
        val dealers_id: String,
        val staff_id: String,
        val staff_last_ip: String,
        val staff_last_login_str: String,
        val staff_name: String,
        val staff_tel: String
    )
}
