/*
 * Stand-in for ExoPlayer r2.0's ExtractorsFactory (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the type the media source takes.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
