/*
 * Stand-in for MPAndroidChart 2.x's PieData (com.github.PhilJay:MPAndroidChart), which no registry
 * serves: the x labels and the one data set (the 2.x constructor).
 */
package com.github.mikephil.charting.data;

public class PieData {

    private final String[] xVals;
    private final PieDataSet dataSet;

    public PieData(String[] xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }
}
