package com.selsaza.core.debug;

import android.util.Log;

/**
 * Writes to the Android log under one tag.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
