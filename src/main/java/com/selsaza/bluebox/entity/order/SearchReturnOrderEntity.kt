/*
 * Declares the data shape of SearchReturnOrderEntity: an Info holding order-level strings plus a
 * list of Goods lines, passed to BaseInfoEntity as its type argument.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseInfoEntity
import java.io.Serializable

class SearchReturnOrderEntity : BaseInfoEntity<SearchReturnOrderEntity.Info>() {
    /**
     * A plain class, so unlike Goods it gets no generated equals or copy; serializing it also
     * writes goods_list, so each Goods must stay Serializable.
     */
    class Info(
        val created_at_str: String,
        val goods_list: List<Goods>,
        val order_amount: String,
        val order_id: String,
        val order_sn: String,
        val order_status: String,
        val order_status_str: String,
        val pay_name: String,
        val re_type_show: String
    ):Serializable

    data class Goods(
        val goods_code: String,
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val goods_number: Int,
        val goods_price: String,
        val goods_sn: String,
        val market_price: String,
        val re_goods_num: Int,
        val rec_id: String,
        val tax_amount: String
    ):Serializable
}
