// Stand-in for MPAndroidChart's PieDataSet (1.x API): the slices' entries, the colours (slice i
// takes colour i modulo their number) and the gap between slices in degrees.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    private final List<Entry> entries;
    private int[] colors = {0xFF8CEAFF};
    private float sliceSpace;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setColors(int[] colors) {
        // Keeps the caller's array itself; the library copies it into its own list.
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
