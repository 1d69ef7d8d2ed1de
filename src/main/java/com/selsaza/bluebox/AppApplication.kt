package com.selsaza.bluebox

/**
 * Available on every type because the receiver is Any; the receiver itself is never read.
 */
val Any._app: AppApplication
    get() = AppApplication.app
