// Stand-in for MPAndroidChart's OnChartValueSelectedListener (1.x API), which no registry here
// serves: what common/HomeActivity implements to hear of a tapped pie slice.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
