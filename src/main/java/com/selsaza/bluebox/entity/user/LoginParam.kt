/*
 * Mutable, Serializable bag of login input; strings start null, isCompany false and isCreate true
 * until set.
 */
package com.selsaza.bluebox.entity.user

import java.io.Serializable

/**
 * 登录参数
 */
class LoginParam : Serializable {
    //账号
    var phone: String? = null
    //密码
    var password: String? = null
    //短信验证码
    var smsCode: String? = null
    //邀请码
    var invitationCode: String? = null
    var isCompany: Boolean = false
    //是否注册
    var isCreate: Boolean = true
}
