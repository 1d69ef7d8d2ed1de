package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

/**
 *  商品评分的响应实体
 */
data class PointEntity(
    val info: Info

) : BaseEntity() {

    /**
     *  评分与评论统计
     */
    data class Info(
        // 综合评分与同类的差值
        val eva_total_diff: String,
        // 综合评分：例如（4.5)
        val eva_total_points: String,
        // 描述相符：例如（4.5）
        val eva_desc_points: String,
        // 发货速度：例如（4.5）
        val eva_shipping_points: String,
        // 服务态度：例如（4.5）
        val eva_service_points: String,
        // 评论总数
        val all_count: Int,
        // 好评数量
        val best_count: Int,
        // 中等评论数量
        val medium_count: Int,
        // 差评数量
        val negative_count: Int,
        // 带图评论数量
        val have_img_count: Int
    )
}
