/*
 * Stand-in for MPAndroidChart 2.x's PieDataSet (com.github.PhilJay:MPAndroidChart), which no registry
 * serves: the entries and their label; the style setters the app calls change nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    private final List<Entry> yVals;
    private final String label;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setDrawValues(boolean enabled) {
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, which colours the slices with these.
     */
    public void setColors(List<Integer> colors) {
    }
}
