// Stand-in for MPAndroidChart's PieData (1.x API): the data set a PieChart shows. The x labels,
// one per entry, are taken but not kept: the stand-in pie draws no labels.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
