/*
 * Defines a goods row, the nullable BasePageEntity item type, also reused by EmployeeChangeEntity.
 */
package com.selsaza.bluebox.entity.employee

import com.selsaza.bluebox.entity.BasePageEntity

class EmployeeGoodsEntity : BasePageEntity<
            EmployeeGoodsEntity.X?
        >() {

    /**
     * Unlike totalMoneyMax, the other price and tax fields are var and may change after
     * construction.
     */
    data class X(
            val goods_id: String,
            val gs_id: String,
            val goods_sn: String,
            val goods_name: String,
            var add_price: String,
            var totalMoneyMin: String,
            val totalMoneyMax: String,
            var totalMoneyOnlyMin: String,
            var totalMoneyOnlyMax: String,
            var totalTaxFeeMin: String,
            var totalTaxFeeMax: String,
            val goods_img: String)
}
