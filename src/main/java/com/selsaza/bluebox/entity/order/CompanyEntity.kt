/*
 * Reply data holding a list of companies, each a display name paired with a code.
 */
package com.selsaza.bluebox.entity.order

import com.selsaza.bluebox.entity.BaseEntity

class CompanyEntity(val list: List<Company>) : BaseEntity() {

    data class Company(val name: String, val code: String) {
        /**
         * Lists show the company's name.
         */
        override fun toString(): String {
            return name
        }
    }
}
