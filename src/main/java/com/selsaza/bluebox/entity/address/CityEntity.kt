/*
 * Holds region entries, each with an id, a name, a parent id and a type.
 */
package com.selsaza.bluebox.entity.address

import com.selsaza.bluebox.entity.BaseEntity

class CityEntity(val area_list: List<X>) : BaseEntity() {

    data class X(val region_id: String, val region_name: String, val parent_id: String, val region_type: String) {
        /**
         * Anything that renders an X as text shows only its region_name.
         */
        override fun toString(): String {
            return region_name
        }
    }
}
