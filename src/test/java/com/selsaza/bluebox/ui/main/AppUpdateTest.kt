/*
 * Checks the version dialog shown after log-in: a newer version is offered with its notes,
 * downloaded and handed to the installer; the installed version is not offered; and a forced
 * version gives no way to cancel. awaitInstaller polls because the download runs on its own
 * thread. On each pass it lets the host idle, drains the queue of started activities, and stops at
 * the first ACTION_VIEW intent or after ten seconds. The downloaded file is then opened as a zip
 * to read the version it carries.
 */
package com.selsaza.bluebox.ui.main

import android.content.Intent
import com.selsaza.bluebox.AppHost
import com.selsaza.bluebox.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    /** The intents the app started so far, until the installer's shows up (the download runs on a thread of its own). */
    private fun awaitInstaller(host: AppHost): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The poll gives up after 10,000 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            host.idle()
            // generateSequence pops nextStartedActivity until it returns null; intents before the
            // ACTION_VIEW one are taken off the queue and dropped.
            generateSequence { app.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.let { return it }
            Thread.sleep(10)
        }
        // null makes the caller's !! fail the test.
        return null
    }

    @Test
    fun newerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() {
        val host = AppHost().login("13800000004", "test123")
        assertTrue(host.screen(), host.screen().contains("1.3.0.0: 新增店铺统计") && host.screen().contains("取消"))

        host.step("dialog 下载")
        val installer = awaitInstaller(host)!!
        // The intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer.type)
        val apk = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "update.apk")
        ZipFile(apk).use { assertEquals("1.3.0.0", it.getInputStream(it.getEntry("version.txt")).reader().readText()) }
    }

    @Test
    fun theInstalledVersionIsNotOffered() {
        // The boss's store has only the installed version (1.2.0.0, versionCode 120).
        assertFalse(AppHost().login().screen().contains("下载"))
    }

    @Test
    fun aForcedUpdateCannotBeDeclined() {
        val host = AppHost().start()
        AppHost.server.table("app_versions").first { it.str("version") == "1.3.0.0" }.addProperty("is_forced_updating", "1")
        val screen = host.step("dialog 同意").step("type edit_phone 13800000004").step("type edit_pwd test123").step("tap tv_login").screen()
        assertTrue(screen, screen.contains("下载") && !screen.contains("取消"))
    }
}
