/*
 * Carries a single Int count, num, on top of BaseEntity.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

class CarCountEntity(
        val num: Int
) : BaseEntity()
