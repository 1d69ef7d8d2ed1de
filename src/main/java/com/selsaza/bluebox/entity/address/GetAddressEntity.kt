/*
 * Declares a BaseEntity subtype with no fields or behavior of its own.
 */
package com.selsaza.bluebox.entity.address

import com.selsaza.bluebox.entity.BaseEntity

class GetAddressEntity : BaseEntity()
