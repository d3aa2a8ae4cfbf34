/*
 * Stand-in for ExoPlayer r2.0's SimpleExoPlayerView (com.google.android.exoplayer:exoplayer), which no registry
 * serves: an empty view that shows no video and no controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUseController(boolean useController) {
    }

    /**
     * Ignored in this stub, unlike ExoPlayer's view, which renders this player's video.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }
}
