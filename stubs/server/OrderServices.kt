// Part of the store server stand-in: the order services.
package com.selsaza.bluebox.server

internal fun StoreServer.orderServices() {
}
