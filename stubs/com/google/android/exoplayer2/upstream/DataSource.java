/*
 * Stand-in for ExoPlayer r2.0's DataSource (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the types the app names (a source and its factory); it reads nothing.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
