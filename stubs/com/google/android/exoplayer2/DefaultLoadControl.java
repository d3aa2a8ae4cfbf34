/*
 * Stand-in for ExoPlayer r2.0's DefaultLoadControl (com.google.android.exoplayer:exoplayer), which no registry
 * serves: it controls nothing.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
