/*
 * Holds three string figures, wrapped as BaseInfoEntity's nullable type argument.
 */
package com.selsaza.bluebox.entity.data

import com.selsaza.bluebox.entity.BaseInfoEntity

class MoreDataEntity
    : BaseInfoEntity<
        MoreDataEntity.Info?>() {

    data class Info(
            val cash_money: String,
            val today_num: String,
            val month_num: String)
}
