/*
 * Carries one string content value on top of BaseEntity.
 */
package com.selsaza.bluebox.entity.employee

import com.selsaza.bluebox.entity.BaseEntity

class EmployeeCreateEntity(
    val content: String) : BaseEntity()
