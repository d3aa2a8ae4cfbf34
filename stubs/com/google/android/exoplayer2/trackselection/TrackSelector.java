/*
 * Stand-in for ExoPlayer r2.0's TrackSelector (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type the player factory takes.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
