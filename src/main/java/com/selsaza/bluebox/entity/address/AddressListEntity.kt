/*
 * Holds a list of address records, each a nested X whose fields, flag fields included, are all
 * plain strings.
 */
package com.selsaza.bluebox.entity.address

import com.selsaza.bluebox.entity.BaseEntity

/**
 * As a data class, its generated equals and copy cover only list, not any state inherited from
 * BaseEntity.
 */
data class AddressListEntity(val list: List<X>) : BaseEntity() {

    /**
     * Flags such as is_defaul, is_delete and can_modify are held as strings, so callers must
     * compare text rather than test booleans.
     */
    data class X(val address_id: String,
                 val dealers_id: String,
                 val country: String,
                 val province: String,
                 val city: String,
                 val district: String,
                 val address: String,
                 val zipcode: String,
                 val tel: String,
                 val is_defaul: String,
                 val consignee: String,
                 val is_delete: String,
                 val country_name: String,
                 val province_name: String,
                 val city_name: String,
                 val district_name: String,
                 val can_modify: String)
}
