/*
 * Stand-in for ExoPlayer r2.0's AdaptiveVideoTrackSelection (com.google.android.exoplayer:exoplayer), which no registry
 * serves: only its factory, which selects nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveVideoTrackSelection implements TrackSelection {

    private AdaptiveVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
