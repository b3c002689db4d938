// Stand-in for MPAndroidChart's AxisBase (v3 API): the settings XAxis and YAxis share. Grid lines
// and labels are never drawn; their flags are only kept.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }
}
