package com.selsaza.core.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds styled text segment by segment. Every set* call styles the current (last appended) segment.
 */
public class _Span {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    private _Span() {
    }

    public static _Span newSpan(CharSequence text) {
        return new _Span().append(text);
    }

    /**
     * Starts a new segment; null appends nothing.
     */
    public _Span append(CharSequence text) {
        start = builder.length();
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    /**
     * Text size in dp.
     */
    public _Span setTextSize(int size) {
        return setSpan(new AbsoluteSizeSpan(size, true));
    }

    public _Span setTextColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /**
     * A Typeface style such as Typeface.BOLD.
     */
    public _Span setStyle(int style) {
        return setSpan(new StyleSpan(style));
    }

    /**
     * Makes the current segment clickable inside textView, which gets a LinkMovementMethod for it.
     * The segment keeps the colour given by setTextColor.
     */
    public _Span setOnClickListener(TextView textView, final View.OnClickListener listener) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
            }
        });
    }

    public CharSequence build() {
        return builder;
    }

    private _Span setSpan(Object span) {
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
