/*
 * Stand-in for ExoPlayer r2.0's DefaultDataSourceFactory (com.google.android.exoplayer:exoplayer), which no registry
 * serves: it opens nothing.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
    }
}
