/*
 * Stand-in for ExoPlayer r2.0's BandwidthMeter (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type the track selection factory takes.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
