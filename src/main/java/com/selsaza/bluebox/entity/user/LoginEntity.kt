/*
 * Wraps an Info carrying statu and remark in BaseInfoEntity.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseInfoEntity

class LoginEntity: BaseInfoEntity<LoginEntity.Info>(){
    data class Info(
        val statu: String,
        val remark: String
    )
}
