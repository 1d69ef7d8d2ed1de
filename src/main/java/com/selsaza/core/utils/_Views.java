package com.selsaza.core.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * View measuring helpers.
 */
public class _Views {

    /**
     * Lines textView's text takes when the view is width pixels wide (its padding taken off).
     */
    public static int getTextViewLine(TextView textView, int width) {
        int textWidth = Math.max(0, width - textView.getPaddingLeft() - textView.getPaddingRight());
        StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), textWidth,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding());
        return layout.getLineCount();
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
