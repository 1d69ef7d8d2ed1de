/*
 * Holds the home-page ad list as a BaseEntity subtype, with each entry modelled by X.
 */
package com.selsaza.bluebox.entity.home

import com.selsaza.bluebox.entity.BaseEntity

/**
 * Description : 首页广告
 */
data class AdEntity(
        val list: List<X>) : BaseEntity() {

    /**
     * One ad entry; type is a raw Int that nothing here interprets.
     */
    data class X(
            val ad_id: Int,
            val ad_name: String,
            val ad_pic: String,
            val type: Int,
            val ad_link: String
    )

}
