/*
 * Models a paged list of purchased goods, each entry an X.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BasePageEntity

class BuyHistoryEntity : BasePageEntity<BuyHistoryEntity.X>() {

    /**
     * created_at is an Int, beside the separate text field created_at_str.
     */
    data class X(
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val goods_price: String,
        val created_at: Int,
        val nickname: String,
        val created_at_str: String
    )

}
