/*
 * Declares KeFuEntity's data shape: an Info with service_tel and service_email strings.
 */
package com.selsaza.bluebox.entity.user

import com.selsaza.bluebox.entity.BaseInfoEntity

class KeFuEntity :BaseInfoEntity<KeFuEntity.Info>() {
    data class Info(
        val service_tel:String,
        val service_email:String
    )
}
