// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, v3 API), which no registry
// here serves. Only what ui/MyMarkerView and BarChart use: one point of a chart.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
