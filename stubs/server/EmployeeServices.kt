// Part of the store server stand-in: the employee services.
package com.selsaza.bluebox.server

internal fun StoreServer.employeeServices() {
}
