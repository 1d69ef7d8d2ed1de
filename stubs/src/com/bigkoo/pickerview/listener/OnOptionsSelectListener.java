// Stand-in for Android-PickerView (com.bigkoo.pickerview): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The index picked in each column (0 for a missing column), and the view that confirmed it. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
