// Stand-in for MPAndroidChart's LimitLine (v3 API): a line across the chart at one axis value.
package com.github.mikephil.charting.components;

public class LimitLine {

    private final float limit;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }
}
