// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting), which no registry here
// serves. Only what ui/MyMarkerView and BarChart use (v3: x, y) and what common/HomeActivity's pie
// uses (1.x: a value at an x index, kept as y at x): one point of a chart.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Entry(float val, int xIndex) {
        this(xIndex, val);
    }

    public float getVal() {
        return y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
