/*
 * Declares AccountInfoEntity's data shape, a Serializable Info of contact, identity, bank and
 * signing strings, passed to BaseInfoEntity as its type argument.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseInfoEntity
import java.io.Serializable

class AccountInfoEntity : BaseInfoEntity<AccountInfoEntity.Info>(){
    /**
     * Only the four bank_ fields accept null; every other property, including is_sign, is a
     * non-null String.
     */
    data class Info(
        val tel: String,
        val name: String,
        val identity_card: String,
        val bank_name: String?,
        val bank_no: String?,
        val bank_tel: String?,
        val bank_open: String?,
        val account_type_str: String,
        val account_type: String,

        val is_sign:String,
        val is_sign_msg:String,
        val card_pre_oimg:String,
        val card_pre:String,
        val card_back_oimg:String,
        val card_back:String
    ): Serializable
}
