/*
 * Home-page data that gathers dealer details, brand entries and account figures into one
 * BaseEntity subtype, each section a nested data class.
 */
package com.selsaza.bluebox.entity.home

import com.selsaza.bluebox.entity.BaseEntity

/**
 * Description : 首页
 */
data class HomeEntity(
        val dealer_info: Info,
        val brand_list: List<Brand>,
        val account_info: AccountInfo
) : BaseEntity() {

    data class Info(
            val dealers_id: String,
            val dealers_logo: String
    )

    data class Brand(
            val brand_id: String,
            val brand_name: String,
            val brand_logo: String
    )

    /**
     * Money and sales counts are Strings, so callers must parse them before doing arithmetic.
     */
    data class AccountInfo(
            val cash_money: String,
            val tm_sales_num: String,
            val tm_sales_money: String
    )

}
