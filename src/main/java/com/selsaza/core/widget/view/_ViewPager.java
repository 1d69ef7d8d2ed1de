/*
 * A support ViewPager that adds nothing: both constructors only pass their arguments on.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class _ViewPager extends ViewPager {

    public _ViewPager(Context context) {
        super(context);
    }

    public _ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
