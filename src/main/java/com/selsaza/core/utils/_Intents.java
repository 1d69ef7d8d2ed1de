package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Intent helpers.
 */
public class _Intents {

    /**
     * Starts the app again from its launcher activity in a fresh task and finishes activity.
     */
    public static void restartRunApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
