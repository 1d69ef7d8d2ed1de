/*
 * A support RecyclerView that adds nothing: both constructors only hand their arguments to
 * RecyclerView.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class _RecyclerView extends RecyclerView {

    public _RecyclerView(Context context) {
        super(context);
    }

    public _RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
