// Stand-in for Baidu Mobile Stat (com.baidu.mobstat): only the members this app calls. Records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
