/* Stand-in for the unserved ExoPlayer r2.4.x library (com.google.android.exoplayer2): written from this app's calls only; player state and listener calls, no decoding. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A plain frame that holds the player it is given; it draws no video. */
public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the player; ExoPlayer's view attaches its video surface and controls to it.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
