/*
 * Stand-in for ExoPlayer r2.0's Timeline (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type the event listener receives.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
