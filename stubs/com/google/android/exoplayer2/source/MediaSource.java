/*
 * Stand-in for ExoPlayer r2.0's MediaSource (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type the player prepares.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
