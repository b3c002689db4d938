// Stand-in for MPAndroidChart's BarEntry (v3 API). One bar: x is its centre, y its height.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
