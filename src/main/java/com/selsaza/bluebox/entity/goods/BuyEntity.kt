/*
 * Typed page of Info goods rows built on BasePageEntity; each row keeps every field, including
 * market_price and goods_number_sum, as String.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BasePageEntity

/**
 * Description: 立即购买列表实体
 */
class BuyEntity : BasePageEntity<BuyEntity.Info>() {

    data class Info(
            val goods_id: String,
            val goods_name: String,
            val goods_img: String,
            val market_price: String,
            val goods_number_sum: String
    )
}
