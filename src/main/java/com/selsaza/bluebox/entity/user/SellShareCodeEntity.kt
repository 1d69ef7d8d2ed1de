/*
 * Wraps in BaseInfoEntity an Info of numeric code_id and cp_id, string statu and type.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseInfoEntity

class SellShareCodeEntity : BaseInfoEntity<SellShareCodeEntity.Info>() {
    data class Info(
        val code_id: Int,
        val cp_id: Int,
        val statu: String,
        val type: String
    )
}
