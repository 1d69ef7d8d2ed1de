// Part of the store server stand-in: the rebate services.
package com.selsaza.bluebox.server

internal fun StoreServer.rebateServices() {
}
