// Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain line chart: each data set is a polyline scaled to the view, with value labels on the
 * enabled y axes and the x formatter's labels at the first set's points. It has no touch, zoom,
 * highlight or animation.
 */
public class LineChart extends View {
    private static final int Y_LABEL_COUNT = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    /**
     * Nothing here gives this handler the chart's size or content area, unlike MPAndroidChart,
     * where the chart keeps its view port handler in step with what it draws.
     */
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This starts as true here, unlike MPAndroidChart, where the grey grid background stays off
     * until setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    // The stand-in has no touch, zoom or highlight, so these settings change nothing.
    public void setTouchEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Draws the data at once; the stand-in does not animate. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing at all, whereas MPAndroidChart draws its no-data text in
        // the middle of the view.
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) return;
        if (maxX == minX) maxX = minX + 1;
        if (maxY == minY) maxY = minY + 1;
        // Room is added only above the highest value; MPAndroidChart's y axis by default also
        // leaves 10 percent of the range below the lowest value.
        maxY += (maxY - minY) * axisLeft.getSpaceTop() / 100f;

        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        float textHeight = paint.getTextSize();
        float gap = 4 * density;
        float left = getPaddingLeft() + gap, right = getWidth() - getPaddingRight() - gap;
        float top = getPaddingTop() + textHeight / 2 + gap, bottom = getHeight() - getPaddingBottom() - textHeight / 2 - gap;
        String[] yLabels = new String[Y_LABEL_COUNT];
        float yLabelWidth = 0;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            yLabels[i] = String.valueOf(Math.round(minY + (maxY - minY) * i / (Y_LABEL_COUNT - 1)));
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }
        if (axisLeft.isEnabled()) left += yLabelWidth + gap;
        if (axisRight.isEnabled()) right -= yLabelWidth + gap;
        if (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= textHeight + gap;
        if (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP) top += textHeight + gap;
        if (legend.isEnabled() || description.isEnabled()) bottom -= textHeight + gap;
        if (right <= left || bottom <= top) return;
        float scaleX = (right - left) / (maxX - minX), scaleY = (bottom - top) / (maxY - minY);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = bottom - (bottom - top) * i / (Y_LABEL_COUNT - 1) + textHeight / 3;
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(yLabels[i], left - gap - paint.measureText(yLabels[i]), y, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setColor(axisRight.getTextColor());
                canvas.drawText(yLabels[i], right + gap, y, paint);
            }
        }
        if (xAxis.isEnabled()) drawXAxis(canvas, left, top, right, bottom, minX, scaleX, textHeight, gap);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        Path path = new Path();
        for (ILineDataSet set : data.getDataSets()) {
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = left + (entry.getX() - minX) * scaleX, y = bottom - (entry.getY() - minY) * scaleY;
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        float footer = getHeight() - getPaddingBottom() - gap;
        if (legend.isEnabled()) {
            float x = left;
            for (ILineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, footer - textHeight * 0.8f, x + textHeight * 0.8f, footer, paint);
                x += textHeight + gap;
                String label = set.getLabel() == null ? "" : set.getLabel();
                paint.setColor(legend.getTextColor());
                canvas.drawText(label, x, footer, paint);
                x += paint.measureText(label) + 2 * gap;
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), right - paint.measureText(description.getText()), footer, paint);
        }
    }

    /** Axis line, grid lines and labels at the first data set's points, skipping labels that would overlap. */
    private void drawXAxis(Canvas canvas, float left, float top, float right, float bottom, float minX, float scaleX,
                           float textHeight, float gap) {
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = atBottom ? bottom : top;
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(left, axisY, right, axisY, paint);
        if (data.getDataSets().isEmpty()) return;
        ILineDataSet set = data.getDataSets().get(0);
        float lastLabelEnd = -Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getX();
            float x = left + (value - minX) * scaleX;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            String label = xAxis.getValueFormatter().getFormattedValue(value);
            float width = paint.measureText(label);
            float start = Math.max(0, Math.min(x - width / 2, getWidth() - width));
            if (start < lastLabelEnd + gap) continue;
            lastLabelEnd = start + width;
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(label, start, atBottom ? axisY + gap + textHeight : axisY - gap, paint);
        }
    }
}
