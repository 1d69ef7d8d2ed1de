/*
 * Response entity carrying a single nullable payload of type T.
 */
package com.selsaza.bluebox.entity

abstract class BaseInfoEntity<T> : BaseEntity() {

    var info: T? = null

}
