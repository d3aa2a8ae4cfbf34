/*
 * Stand-in for ExoPlayer r2.0's DefaultBandwidthMeter (com.google.android.exoplayer:exoplayer), which no registry
 * serves: it measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
