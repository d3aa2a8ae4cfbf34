/*
 * Stand-in for ExoPlayer r2.0's SimpleExoPlayer (com.google.android.exoplayer:exoplayer), which no registry
 * serves: only the members the app calls. It plays nothing: prepare() makes it ready at
 * position 0 and it stays there; play/pause and the state are kept and told to the listeners.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public final class SimpleExoPlayer implements ExoPlayer {

    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        // Goes straight to ready without loading, unlike ExoPlayer, which buffers the media first
        // and reports buffering before ready.
        playbackState = STATE_READY;
        notifyStateChanged();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
    }

    public void release() {
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
