/*
 * Models a goods detail as one nested value: an Info record with descriptive, price, tax and
 * control fields plus its package members, and a list of album images. Every field is a
 * constructor property, so data-class equals, hashCode and copy cover all of them.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

/**
 * Members inherited from BaseEntity are left out of the generated equals, hashCode and copy, which
 * use only primary-constructor properties.
 */
data class GoodsDetailEntity(val info: Info,
                             val goods_albums: List<GoodsAlbum>) : BaseEntity() {
    /**
     * status is the only var, yet it still feeds equals and hashCode, so changing it on an
     * instance used as a hash key breaks lookup. goods_attr_id is typed Any and needs a runtime
     * type check before use; money and tax totals are Strings and must be parsed for arithmetic.
     */
    data class Info(val goods_id: String,
                    val gs_id: String,
                    val goods_type: String,
                    val goods_name: String,
                    val goods_desc: String,
                    val is_alone_sale: String,
                    val min_num: Int,
                    val max_num: Int,
                    val goods_attr_id: Any,
                    val goods_sn: String,
                    val validity_date: String,
                    val sale_num: Int,
                    val earnings: String,
                    val guide_price: String,
                    val dealer_price: String,
                    val cat_id: Int,
                    val cat_name: String,
                    val county_logo: String,
                    val brand_id: Int,
                    val brand_name: String,
                    val brand_logo: String,
                    val comment_count: String,
                    val goods_img: String,
                    val totalMoneyStr: String,
                    val totalTaxFeeStr: String,
                    var status: String,
                    val totalTaxFeeMax: String,
                    val totalTaxFeeMin: String,
                    val totalMoneyMax: String,
                    val totalMoneyMin: String,
                    val goods_package: List<GoodsPackage>,
                    val goods_spec_name: String,
                    val is_control_goods: String,
                    val control_status: String,
                    val control_word: String,
                    val control_remark: String,
                    val control_check: String,
                    val control_apply_id: String,
                    val trade_mode: String,
                    val is_chain_goods: String,
                    val chinese_instructions: String)

    /**
     * One album image; no link between img_url and img_url_str is enforced here.
     */
    data class GoodsAlbum(val id: Int,
                          val img_url: String,
                          val img_url_str: String)

    /**
     * goods_id is an Int here but a String in Info, so matching package members to their parent
     * goods needs a conversion.
     */
    data class GoodsPackage(val goods_id: Int,
                            val goods_name: String,
                            val goods_img: String)
}
