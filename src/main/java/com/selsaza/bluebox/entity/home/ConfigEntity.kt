/*
 * Configuration payload that passes the nested Info to BaseInfoEntity as its content type.
 */
package com.selsaza.bluebox.entity.home

import com.selsaza.bluebox.entity.BaseInfoEntity

/**
 * Description : 配置
 */
class ConfigEntity : BaseInfoEntity<ConfigEntity.Info>() {

    /**
     * Both rules are kept as plain strings.
     */
    class Info(
            val goods_tax_rule: String,
            val b_after_sales_service: String
    )

}
