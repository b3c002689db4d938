// Stand-in for MPAndroidChart's YAxis (v3 API). spaceBottom is the padding below the lowest
// value, in percent of the axis range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceBottom = 10f;

    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }
}
