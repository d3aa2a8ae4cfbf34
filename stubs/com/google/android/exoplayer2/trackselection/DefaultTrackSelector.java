/*
 * Stand-in for ExoPlayer r2.0's DefaultTrackSelector (com.google.android.exoplayer:exoplayer), which no registry
 * serves: it selects nothing.
 */
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
