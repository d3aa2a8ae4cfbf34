/*
 * Stand-in for MPAndroidChart 2.x's Entry (com.github.PhilJay:MPAndroidChart), which no registry
 * serves: a value and the index of its x label (the 2.x constructor).
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
