/*
 * Holds one refund's details as nested, read-only data classes. The top-level record gathers
 * goods, image groups, summary info, logistics, status entries and a service note, and extends
 * BaseEntity. There are no methods or shared state beyond the members Kotlin generates for data
 * classes.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

/**
 * Every property is read-only and non-nullable, so an instance is built complete through the
 * constructor. The generated equals, hashCode and copy cover all six fields.
 */
data class RefundDetailEntity(
    val goods_list: List<Goods>,
    val img_list: List<Img>,
    val info: Info,
    val logistics_info: LogisticsInfo,
    val re_status_list: List<ReStatus>,
    val service: Service
) : BaseEntity() {
    /**
     * Prices and amounts are Strings while quantities are Ints, so any arithmetic on prices needs
     * parsing first.
     */
    data class Goods(
        val goods_attr: String,
        val goods_code: String,
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val goods_number: Int,
        val goods_price: String,
        val goods_sn: String,
        val market_price: String,
        val re_goods_num: Int,
        val reg_id: String,
        val sale_num: Int,
        val tax_amount: String
    )

    /**
     * Groups a list of image strings under one type and title.
     */
    data class Img(
        val type: String,
        val title: String,
        val imgs: List<String>
    )

    /**
     * Every field here is a String, including amounts and statuses, so numeric comparison or
     * summing requires conversion.
     */
    data class Info(
        val audit_at_str: String,
        val created_at_str: String,
        val return_total_amount: String,
        val re_status_alias: String,
        val express_status: String,
        val is_chain_goods: String,
        val is_return_goods: String,
        val o_created_str: String,
        val order_amount: String,
        val order_sn: String,
        val order_status: String,
        val order_status_str: String,
        val pay_name: String,
        val re_statu_yo: String,
        val re_statu_yo_str: String,
        val re_type: String,
        val re_type_str: String,
        val reason_text: String,
        val refuse_note: String,
        val reorder_id: String,
        val reorder_sn: String,
        val return_amount: String,
        val return_way: String,
        val supplier_name: String,
        val up_shipping_no_status: String,
        val user_amount: String,
        val return_address: String
    )

    /**
     * reshipping_imgs is typed List<Any>, so each element needs a type check or cast before use.
     */
    data class LogisticsInfo(
        val invoice_no: String,
        val is_reshipingfee: String,
        val reshipping_imgs: List<Any>,
        val reshipping_time: String,
        val return_shippingfee: String,
        val shiping_name: String
    )

    data class ReStatus(
        val next: String,
        val pre: String,
        val state: String,
        val status: String,
        val title: String
    )

    data class Service(
        val reception_remark: String
    )
}
