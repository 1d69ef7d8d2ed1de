package com.selsaza.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout whose first child always shows and whose other children show only while expanded.
 * A tap on the layout toggles it and tells the OnExpandListener. Starts collapsed.
 */
public class _ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(boolean expand);
    }

    private boolean expand;
    private OnExpandListener onExpandListener;

    public _ExpandableLayout(Context context) {
        this(context, null);
    }

    public _ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _setExpand(!expand);
                if (onExpandListener != null) {
                    onExpandListener.onExpand(expand);
                }
            }
        });
    }

    /**
     * Shows or hides the children after the first; does not call the listener.
     */
    public void _setExpand(boolean expand) {
        this.expand = expand;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expand ? VISIBLE : GONE);
        }
    }

    public void _setOnExpandListener(OnExpandListener listener) {
        onExpandListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _setExpand(expand);
    }
}
