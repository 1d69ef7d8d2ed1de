// Part of the store server stand-in: the goods services.
package com.selsaza.bluebox.server

internal fun StoreServer.goodsServices() {
}
