/*
 * Stand-in for ExoPlayer r2.0's ExoPlaybackException (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the error type the event listener receives.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
