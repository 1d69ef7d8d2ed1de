package com.selsaza.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uri helpers.
 */
public class _Uris {

    /**
     * android.resource://package/resId for one of this app's resources.
     */
    public static Uri fromResource(Context context, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(String.valueOf(resId))
                .build();
    }

    /**
     * A Uri another app may open for file: from the FileProvider with authority
     * "package.fileprovider" on API 24+, a file:// Uri before.
     */
    public static Uri fromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
