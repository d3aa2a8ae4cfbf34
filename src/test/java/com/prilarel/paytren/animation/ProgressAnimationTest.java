/*
 * Checks that ProgressAnimation sets the bar's progress by linear interpolation between its start
 * and end values, each time applyTransformation is called with the animation's fraction.
 */
package com.prilarel.paytren.animation;

import static org.junit.Assert.assertEquals;

import android.view.animation.Transformation;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressAnimationTest {

    @Test
    public void movesTheBarFromStartToEnd() {
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        ProgressAnimation animation = new ProgressAnimation(bar, 20, 80);

        animation.applyTransformation(0.5f, new Transformation());
        // Worked: 20 + (80 - 20) * 0.5 = 50.
        assertEquals(50, bar.getProgress());
        animation.applyTransformation(1f, new Transformation());
        assertEquals(80, bar.getProgress());
    }
}
