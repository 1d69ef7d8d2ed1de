// Stand-in for Android-PickerView (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * A dialog with up to three columns showing the items' toString(). With {@link #setPicker} the
 * columns are linked (column 2 lists the children of the item picked in column 1, column 3 those of
 * column 2); with {@link #setNPicker} they are independent. OK hands the picked indices to the listener.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private boolean linked;
    private List<T> options1;
    private List<List<T>> linkedOptions2;
    private List<List<List<T>>> linkedOptions3;
    private List<T> options2;
    private List<T> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        linked = true;
        this.options1 = options1;
        linkedOptions2 = options2;
        linkedOptions3 = options3;
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        linked = false;
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    private List<T> column2(int index1) {
        if (!linked) return options2;
        return linkedOptions2 == null ? null : itemAt(linkedOptions2, index1);
    }

    private List<T> column3(int index1, int index2) {
        if (!linked) return options3;
        List<List<T>> children = linkedOptions3 == null ? null : itemAt(linkedOptions3, index1);
        return children == null ? null : itemAt(children, index2);
    }

    private static <E> E itemAt(List<E> list, int index) {
        return index < list.size() ? list.get(index) : null;
    }

    /** Shows the items in the picker from the first one; an empty or missing list shows one blank row. */
    private static void fill(NumberPicker picker, List<?> items) {
        int count = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            labels[i] = item == null ? "" : item.toString();
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    public void show() {
        final NumberPicker picker1 = new NumberPicker(context);
        final NumberPicker picker2 = new NumberPicker(context);
        final NumberPicker picker3 = new NumberPicker(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(picker1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        fill(picker1, options1);
        // A column shows when it has a list; a column left out reports index 0.
        if (linked ? linkedOptions2 != null : options2 != null) {
            layout.addView(picker2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        fill(picker2, column2(0));
        if (linked ? linkedOptions3 != null : options3 != null) {
            layout.addView(picker3, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        fill(picker3, column3(0, 0));
        if (linked) {
            picker1.setOnValueChangedListener((picker, oldValue, newValue) -> {
                fill(picker2, column2(newValue));
                fill(picker3, column3(newValue, 0));
            });
            picker2.setOnValueChangedListener((picker, oldValue, newValue) ->
                    fill(picker3, column3(picker1.getValue(), newValue)));
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onOptionsSelect(picker1.getValue(),
                        picker2.getValue(), picker3.getValue(), ((AlertDialog) dialog).getButton(which)))
                .show();
    }
}
