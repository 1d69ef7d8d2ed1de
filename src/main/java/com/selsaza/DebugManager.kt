/*
 * Holds a single init entry point that takes the Application and does no work.
 */
package com.selsaza

import android.app.Application

object DebugManager {

    fun init(context: Application) {
    }
}
