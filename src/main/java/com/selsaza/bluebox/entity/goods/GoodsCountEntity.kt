/*
 * Wraps a read-only string-to-string map of goods stock entries in a BaseEntity.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

class GoodsCountEntity(val goodsStockList: Map<String, String>) : BaseEntity()
