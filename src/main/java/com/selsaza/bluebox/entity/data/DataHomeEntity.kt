/*
 * Models the data home summary: Info nests BuyPowerFirst user details, BuyRankFirst goods details
 * and the buy_record_num count as a string.
 */
package com.selsaza.bluebox.entity.data

import com.selsaza.bluebox.entity.BaseInfoEntity

/**
 * 数据-首页
 *
 * */
class DataHomeEntity : BaseInfoEntity<DataHomeEntity.Info>() {
    data class Info(
        val buy_power_first: BuyPowerFirst,
        val buy_rank_first: BuyRankFirst,
        val buy_record_num: String
    )

    /**
     * Every field here, including user_id, is a String.
     */
    data class BuyPowerFirst(
        val avatar: String,
        val nickname: String,
        val tel: String,
        val user_id: String
    )

    /**
     * market_price is a String, not a number, so it must be parsed before any arithmetic.
     */
    data class BuyRankFirst(
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val market_price: String
    )
}
