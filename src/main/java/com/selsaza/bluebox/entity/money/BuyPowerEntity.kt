/*
 * Models a paged list of users with order times and buy power sums, each an Info.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BasePageEntity

class BuyPowerEntity : BasePageEntity<BuyPowerEntity.Info>() {

    /**
     * All values, including buy_power_sum, are Strings.
     */
    data class Info(
        //用户id
        val user_id: String,
        //用户昵称
        val nickname: String,
        val tel: String,
        //用户头像
        val avatar: String,
        val order_time: String,
        val buy_power_sum: String,
        val order_time_str: String
    )

}
