// Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/** The chart's visible area. The stand-in chart always shows all its data, so a zoom matrix changes nothing. */
public class ViewPortHandler {
    /** Redraws the chart when asked to and gives back the matrix. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        if (invalidate) chart.invalidate();
        return newMatrix;
    }
}
