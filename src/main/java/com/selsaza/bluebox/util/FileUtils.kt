package com.selsaza.bluebox.util

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.selsaza.core.debug.LogUtil
import com.selsaza.core.interfaces.IComplete
import java.io.File
import java.net.URL
import rx.schedulers.Schedulers

object FileUtils {

    /**
     * Saves each URL into the public Download folder on an io thread, then hands the files
     * that were saved to complete on the main thread (a failed URL is left out).
     */
    fun downloadToDir(context: Context, urls: List<String>, complete: IComplete<List<File>>) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            val files = urls.mapNotNull { url ->
                try {
                    File(dir.apply { mkdirs() }, url.substringAfterLast('/').substringBefore('?')).also { file ->
                        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    }
                } catch (e: Exception) {
                    LogUtil.e("download $url: $e")
                    null
                }
            }
            Handler(Looper.getMainLooper()).post { complete.complete(files) }
            worker.unsubscribe()
        }
    }
}
