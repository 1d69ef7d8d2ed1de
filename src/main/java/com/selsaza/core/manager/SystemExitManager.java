package com.selsaza.core.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the app's open activities so that all of them can be closed at once.
 */
public class SystemExitManager {
    /**
     * Held weakly, so an activity that is never destroyed does not stay in memory because of this.
     */
    private static final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Tracks an activity from its creation (see _BaseAppCompatActivity).
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Stops tracking an activity once it is destroyed.
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity; killProcess true also ends the process, false keeps it
     * running (e.g. to start the app again right after).
     */
    public static void exitSystem(boolean killProcess) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
