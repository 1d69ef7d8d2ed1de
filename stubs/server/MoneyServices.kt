// Part of the store server stand-in: the money services.
package com.selsaza.bluebox.server

internal fun StoreServer.moneyServices() {
}
