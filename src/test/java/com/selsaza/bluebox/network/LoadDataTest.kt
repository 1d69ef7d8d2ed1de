/*
 * Drives a login request with a wrong password through LoadData and checks that the error reply
 * reaches onLoadError, never onLoadComplete, and is also shown as a toast. The listener writes
 * into local variables, and host.idle() must run before the checks so that the queued reply and
 * its callbacks are handled first.
 */
package com.selsaza.bluebox.network

import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.entity.user.LoginEntity
import com.selsaza.bluebox.util.refreshDataForMap
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoadDataTest {

    @Test
    fun errorReplyReachesOnLoadErrorWithItsMessageAndIsToasted() {
        val host = AppHost().start()
        var message: String? = null
        var completed = false
        val login = LoadData<LoginEntity>(Api.Login)
        // SimpleRequestListener is subclassed so that only the two callbacks under test need
        // overriding.
        login._setOnLoadingListener(object : SimpleRequestListener<LoginEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>) {
                completed = true
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<LoginEntity>?, isHttpError: Boolean, error: String?) {
                // The assertion sits inside the callback, so it runs only if the error path is
                // taken; the message check after idle() covers the case where it is not.
                message = result!!.message
                assertFalse(isHttpError)
            }
        })
        login.refreshDataForMap("login_type" to "0", "password" to "wrong", "tel" to "13800000001")
        // Processes the pending request and reply; without it, completed and message would still
        // hold their initial values.
        host.idle()

        assertFalse(completed)
        assertEquals("账号或密码错误", message)
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
    }
}
