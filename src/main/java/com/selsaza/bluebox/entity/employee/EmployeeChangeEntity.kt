/*
 * Wraps a single EmployeeGoodsEntity.X goods record in a BaseEntity subclass.
 */
package com.selsaza.bluebox.entity.employee

import com.selsaza.bluebox.entity.BaseEntity

class EmployeeChangeEntity(
        val goods_info: EmployeeGoodsEntity.X) : BaseEntity()
