/*
 * Downloads an APK over HttpURLConnection on a worker thread while a horizontal progress dialog
 * shows, then starts the package installer for it. The UI thread and the worker share a
 * one-element cancel flag and the dialog. The worker posts progress and the final outcome back
 * with runOnUiThread, so only the UI thread touches the dialog. A failed download shows a toast
 * unless the user cancelled.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.utils._Uris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app and hands it to the system installer.
 */
public class AppUpdateManager {

    /**
     * Downloads url into the app's external files dir on a background thread while a progress
     * dialog shows; cancelable lets the user cancel the dialog, which stops the download. When the
     * file is complete the installer is started for it.
     */
    public static void downloadApk(final Activity activity, final String url, boolean cancelable) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载...");
        dialog.setMax(100);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // An array, so the anonymous cancel listener and the worker can share one mutable flag.
        // Cancelling the dialog sets it, and the download loop checks it once per chunk.
        final boolean[] cancelled = {false};
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelled[0] = true;
            }
        });
        dialog.show();

        File dir = activity.getExternalFilesDir(null);
        // The fixed name means each download overwrites the previous one. Internal storage is used
        // when getExternalFilesDir returns null.
        final File file = new File(dir != null ? dir : activity.getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    done = download(activity, dialog, url, file, cancelled);
                } catch (IOException e) {
                    LogUtil.e("apk download failed: " + e);
                }
                final boolean success = done;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // A cancelled download also ends here with success false, and the flag
                        // keeps the failure toast from showing.
                        if (success) {
                            install(activity, file);
                        } else if (!cancelled[0]) {
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean download(Activity activity, final ProgressDialog dialog, String url, File file, boolean[] cancelled) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 counts as a failure, and the body is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, which keeps the shown progress at 0.
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                int shown = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (cancelled[0]) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                    read += count;
                    // Progress is an integer percent, and a UI update is posted only when it
                    // changes. For example, with a 2,000,000-byte file the first 8,192-byte chunk
                    // gives 0, so nothing is posted.
                    final int progress = total > 0 ? (int) (read * 100 / total) : 0;
                    if (progress != shown) {
                        shown = progress;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setProgress(progress);
                            }
                        });
                    }
                }
                // A cancel that arrives after the last chunk still counts as a failure.
                return !cancelled[0];
            } finally {
                in.close();
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void install(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(_Uris.fromFile(activity, file), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start the installer activity, and the read grant lets it open the
        // URI from _Uris.fromFile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
