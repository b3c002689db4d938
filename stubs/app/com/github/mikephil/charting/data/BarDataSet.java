// Stand-in for MPAndroidChart's BarDataSet (v3 API): the entries of one bar series and their
// colours. Bar i takes colour i modulo the number of colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    // Used while the set has no colours of its own.
    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    private final List<BarEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(DEFAULT_COLOR);
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void resetColors() {
        colors.clear();
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public int getColor(int index) {
        // After resetColors this gives the default colour; the library's getColor throws then,
        // dividing by zero.
        return colors.isEmpty() ? DEFAULT_COLOR : colors.get(index % colors.size());
    }
}
