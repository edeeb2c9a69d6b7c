/* Stand-in for the unserved ExoPlayer r2.4.x library (com.google.android.exoplayer2): written from this app's calls only; player state and listener calls, no decoding. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state a player reports. prepare() goes IDLE -> BUFFERING at once and BUFFERING -> READY
 * on the next turn of the looper; listeners are called on the looper of the thread that built it.
 * Nothing is loaded or decoded, so the position only moves by seekTo and playback never ends.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler;
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private boolean prepared;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // The media source and resetState are not used; ExoPlayer loads the given source and, with
        // resetState, also drops its old timeline and tracks.
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        prepared = true;
        setState(STATE_BUFFERING);
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onLoadingChanged(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_BUFFERING) {
                    return;
                }
                for (EventListener l : new ArrayList<>(listeners)) {
                    l.onTimelineChanged(new Timeline(), null);
                    l.onLoadingChanged(false);
                }
                setState(STATE_READY);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPositionDiscontinuity();
        }
    }

    @Override
    public void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        prepared = false;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        // True whenever prepared, whatever the media, unlike ExoPlayer, which answers from the
        // current window of its timeline.
        return prepared;
    }

    /** Sets the state and tells the listeners (also when only playWhenReady changed). */
    private void setState(int newState) {
        state = newState;
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
