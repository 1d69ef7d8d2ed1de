/*
 * Defines the shape of one business record: BusinessEntity binds the type parameter of
 * BaseInfoEntity to its nested Info data class. Info only holds values and has no logic.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseInfoEntity

/**
 * Adds no members of its own; its only role is fixing BaseInfoEntity's type parameter to Info.
 */
class BusinessEntity : BaseInfoEntity<BusinessEntity.Info>() {

    /**
     * Nearly every field is a non-null String, even numeric-looking ones such as lng, lat and
     * user_money, so callers must parse them. Only account_type and account_type_str allow null.
     * The six List<String> fields hold multiple values. is_sign is the only var, so it can change
     * after construction, and since data-class equals and hashCode include it, changing it changes
     * their results.
     */
    data class Info(
        val tel: String,
        val dealers_name: String,
        val dealers_desc: String,
        val identity_card: String,
        val dealers_phone: String,
        val dealers_type: String,
        val dealers_id: String,
        val card_pre_oimg: String,
        val card_pre: String,
        val card_back_oimg: String,
        val card_back: String,
        val is_check: String,
        var is_sign: String,
        val link_man: String,
        val country: String,
        val province: String,
        val city: String,
        val district: String,
        val address: String,
        val created_time: String,
        val updated_time: String,
        val last_login: String,
        val lng: String,
        val lat: String,
        val sort_order: String,
        val last_ip: String,
        val is_defaul: String,
        val user_money: String,
        val frozen_money: String,
        val rank_points: String,
        val pay_points: String,
        val dealer_rank: String,
        val statu: String,
        val imgs: String,
        val remark: String,
        val dealers_logo: String,
        val license_name: String,
        val shop_pre: List<String>,
        val account_type: String?,
        val account_type_str: String?,
        val license_oimg: List<String>,
        val license: List<String>,
        val shop_head_oimg: List<String>,
        val shop_head: List<String>,
        val is_zhenlang: String,
        val shop_back: List<String>,
    )
}
