/*
 * A TextView that adds nothing: both constructors only pass their arguments to TextView.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class _TextView extends TextView {

    public _TextView(Context context) {
        super(context);
    }

    public _TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
