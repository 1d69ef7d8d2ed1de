package com.selsaza.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * Dialog bound to the activity that opens it. Subclasses reach that activity through getActivity().
 */
public class _BaseDialog extends Dialog {
    private final Activity activity;

    public _BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Places the dialog window, e.g. Gravity.BOTTOM for a sheet at the bottom of the screen.
     */
    public void _setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }
}
