/*
 * Stand-in for ExoPlayer r2.0's TrackSelection (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type of the track selection factory.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
