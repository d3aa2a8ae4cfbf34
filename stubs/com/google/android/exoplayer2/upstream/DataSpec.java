/*
 * Stand-in for ExoPlayer r2.0's DataSpec (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type the transfer listener receives.
 */
package com.google.android.exoplayer2.upstream;

public final class DataSpec {
}
