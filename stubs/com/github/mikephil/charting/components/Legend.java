/*
 * Stand-in for MPAndroidChart 2.x's Legend (com.github.PhilJay:MPAndroidChart), which no registry
 * serves: only the member the app calls.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
