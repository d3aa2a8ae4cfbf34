/*
 * Stand-in for ExoPlayer r2.0's LoadControl (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type the player factory takes.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
