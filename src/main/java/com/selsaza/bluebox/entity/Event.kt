/*
 * Enum of event kinds, with StoreInfo as its only value.
 */
package com.selsaza.bluebox.entity

enum class Event {
    /**
     * 门店信息
     */
    StoreInfo
}
