/*
 * Holds a list of attribute entries, each with id, name, input type, type and string values.
 */
package com.selsaza.bluebox.entity.goods

import com.selsaza.bluebox.entity.BaseEntity

data class FilterEntity(val list: List<X>) : BaseEntity() {
    data class X(
        val attr_id: String,
        val attr_name: String,
        val attr_input_type: String,
        val attr_type: String,
        val attr_values: List<String>
    )
}
