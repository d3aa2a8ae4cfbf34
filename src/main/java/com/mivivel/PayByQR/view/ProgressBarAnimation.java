/*
 * Drives a progress bar and a points label from one Animation: on each frame, applyTransformation
 * blends both pairs of bounds with the same interpolated time, so the bar and the number move
 * together.
 */
package com.mivivel.PayByQR.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.utils.DIMOUtils;

/**
 * Fills the bar from one progress to another while the text counts the points from one number to
 * another; whatever the text held after a "/" (the points a coupon needs) stays.
 */
public class ProgressBarAnimation extends Animation {

    private final Context context;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final int from, to, numFrom, numTo;
    private final String suffix;

    public ProgressBarAnimation(Context context, ProgressBar progressBar, TextView textView, int from, int to, int numFrom, int numTo) {
        this.context = context;
        this.progressBar = progressBar;
        this.textView = textView;
        this.from = from;
        this.to = to;
        this.numFrom = numFrom;
        this.numTo = numTo;
        String text = textView.getText().toString();
        // The suffix is read only once, here, so the label must already hold its slash part when
        // the animation is built; for "30/50" it keeps "/50", and with no slash it is empty.
        suffix = text.contains("/") ? text.substring(text.indexOf('/')) : "";
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // A straight-line blend truncated to int: from 0 to 80 at interpolatedTime 0.5 gives 40.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
        // The same blend is used for the counter, e.g. numFrom 100 and numTo 300 at 0.25 give 150.
        int number = (int) (numFrom + (numTo - numFrom) * interpolatedTime);
        textView.setText(context.getString(R.string.text_poin, DIMOUtils.formatAmount(Integer.toString(number)) + suffix));
    }
}
