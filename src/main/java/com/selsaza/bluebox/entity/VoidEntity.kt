/*
 * Response entity with no fields beyond those of BaseEntity.
 */
package com.selsaza.bluebox.entity

class VoidEntity : BaseEntity()
