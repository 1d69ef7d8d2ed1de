// Part of the store server stand-in: the store services.
package com.selsaza.bluebox.server

internal fun StoreServer.storeServices() {
}
