/*
 * Stand-in for ExoPlayer r2.0's TransferListener (com.google.android.exoplayer:exoplayer), which no registry
 * serves: the callbacks the app implements; the stand-in transfers nothing, so
 * none of them is called.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {

    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
