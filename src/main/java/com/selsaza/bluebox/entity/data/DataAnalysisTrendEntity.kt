/*
 * Models a trend result: Item pairs a string total with a list of dated points.
 */
package com.selsaza.bluebox.entity.data

import com.selsaza.bluebox.entity.BaseInfoEntity

/**
 * 数据-数据分析-趋势
 * */
class DataAnalysisTrendEntity: BaseInfoEntity<DataAnalysisTrendEntity.Item>() {
    data class Item(
        val total_num: String,
        val trend_total_data: List<TrendTotalData>
    )
    /**
     * Each point pairs a created_date string with a Double total, unlike the String total in Item.
     */
    data class TrendTotalData(
        val created_date: String,
        val total_num: Double
    )
}
