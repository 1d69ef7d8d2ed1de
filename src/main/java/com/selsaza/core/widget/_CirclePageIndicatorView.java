/*
 * Draws one dot per page of a ViewPager in a row centred in the view: the selected page's dot is
 * filled, the others are rings. setupWithViewPager attaches a page listener and a data set
 * observer and detaches those from the previous pager and adapter. A page change only redraws. An
 * adapter change also remeasures, because the width depends on the page count.
 */
package com.selsaza.core.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, drawn in a centred row: the current page's dot filled, the
 * others as rings.
 */
public class _CirclePageIndicatorView extends View {
    /**
     * One paint serves every dot; onDraw switches its style between fill and stroke for each dot.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    /**
     * Selection changes only which dot is filled, not the size, so a redraw is enough.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };
    /**
     * The page count sets the width, so a change in the adapter's data needs a new layout as well
     * as a redraw.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };
    private ViewPager viewPager;
    private PagerAdapter adapter;

    public _CirclePageIndicatorView(Context context) {
        this(context, null);
    }

    public _CirclePageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp; at density 2 the radius is 6 px, the gap 12 px and the ring stroke 2
        // px.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(density);
    }

    /**
     * Follows viewPager's pages and its current adapter (call again after setting a new one).
     */
    public void setupWithViewPager(ViewPager viewPager) {
        // Unhooks from the previous pager and adapter first, so they stop calling into this view.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.viewPager = viewPager;
        // The adapter is read once here, so a later setAdapter on the pager goes unseen until this
        // is called again.
        adapter = viewPager == null ? null : viewPager.getAdapter();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        // Each dot takes a box 2 × (radius + stroke) wide, with gaps between the boxes; at density
        // 2 with 3 pages that is 3 × 16 + 2 × 12 = 72 px plus padding.
        int width = (int) Math.ceil(count * 2 * (radius + paint.getStrokeWidth()) + Math.max(0, count - 1) * gap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * (radius + paint.getStrokeWidth())) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size within what the parent's measure spec allows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0) {
            return;
        }
        float step = 2 * (radius + paint.getStrokeWidth()) + gap;
        float rowWidth = count * step - gap;
        // Centres the row inside the padded area; when the view is narrower than the row, left
        // lies left of the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // viewPager is set here, because a count above zero needs an adapter, and the adapter only
        // comes from the pager.
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            // Centre of box i; with step 28 and gap 12, box 0 is centred 8 px from left, half its
            // 16 px width.
            float cx = left + i * step + step / 2 - gap / 2;
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
