/*
 * Response model that adds a single order_code string to BaseEntity.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

class OrderSubmitEntity(val order_code: String): BaseEntity()
