/*
 * Animates a ProgressBar by moving its progress in a straight line from one value to another over
 * the animation's time; only setProgress is called on each frame.
 */
package com.prilarel.paytren.Utility;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {
    private ProgressBar progressBar;

    private float from;
    private float  to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // With from 20, to 80 and interpolatedTime 0.5, value is 20 + 60 × 0.5 = 50; the int cast
        // truncates, so 49.9 sets 49.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
