/*
 * A LinearLayout that adds nothing: both constructors only hand their arguments to LinearLayout.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class _LinearLayout extends LinearLayout {

    public _LinearLayout(Context context) {
        super(context);
    }

    public _LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
