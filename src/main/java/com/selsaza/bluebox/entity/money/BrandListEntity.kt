/*
 * Wraps a mutable list of brands.
 */
package com.selsaza.bluebox.entity.money

import com.selsaza.bluebox.entity.BaseEntity

class BrandListEntity(val list: MutableList<Item>) : BaseEntity() {

    data class Item(
        val brand_id: String,
        val brand_name: String
    ) {
        /**
         * Printing an Item yields only its brand_name.
         */
        override fun toString(): String = brand_name
    }

}
