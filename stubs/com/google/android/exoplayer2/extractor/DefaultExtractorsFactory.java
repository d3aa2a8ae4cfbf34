/*
 * Stand-in for ExoPlayer r2.0's DefaultExtractorsFactory (com.google.android.exoplayer:exoplayer), which no registry
 * serves: it extracts nothing.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
