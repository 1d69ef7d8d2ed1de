// Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

/** The data sets' labels with their colours, under the chart. */
public class Legend extends ComponentBase {
}
