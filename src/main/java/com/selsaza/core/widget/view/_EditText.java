/*
 * An EditText that adds nothing: both constructors only pass their arguments to EditText.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class _EditText extends EditText {

    public _EditText(Context context) {
        super(context);
    }

    public _EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
