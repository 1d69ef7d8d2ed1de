/*
 * Keeps the signed-in dealer's session as properties of one object, each read and written through
 * a BooleanAttr, StringAttr or ObjectAttr delegate.
 */
package com.selsaza.bluebox.manager

import com.selsaza.bluebox.entity.home.ConfigEntity
import com.selsaza.bluebox.entity.user.BusinessEntity
import com.selsaza.bluebox.util.BooleanAttr
import com.selsaza.bluebox.util.ObjectAttr
import com.selsaza.bluebox.util.StringAttr

object UserInfoManager {
    var isApply:Boolean by BooleanAttr()
    var token: String? by StringAttr()
    var dealers_id: String? by StringAttr()
    var staff_id: String? by StringAttr()
    var dealers_logo: String? by StringAttr()
    var dealers_name: String? by StringAttr()
    var config: ConfigEntity.Info? by ObjectAttr(ConfigEntity.Info::class.java)
    var userInfo:BusinessEntity.Info? by ObjectAttr(BusinessEntity.Info::class.java)
    var isBoss: Boolean by BooleanAttr()

    /**
     * Login state rests on userInfo alone, so a stored token without userInfo still reports false.
     */
    fun isLogin(): Boolean {
        return userInfo != null
    }

    /**
     * Clears only four fields; isApply, isBoss, config and the dealer logo and name keep their
     * values after this call.
     */
    fun exit() {
        this.token = null
        this.dealers_id = null
        this.staff_id = null
        this.userInfo = null
    }
}
