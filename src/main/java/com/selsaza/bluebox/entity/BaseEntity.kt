package com.selsaza.bluebox.entity

/**
 * Base of every reply's data; the login replies carry the session token here.
 */
open class BaseEntity {
    var token: String? = null
}
