/* Stand-in for the unserved ExoPlayer r2.4.x library (com.google.android.exoplayer2): written from this app's calls only; player state and listener calls, no decoding. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** Holds the media uri; nothing is read from it. */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;

    public interface EventListener {
    }

    /**
     * Keeps only the uri; ExoPlayer reads it through the two factories.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }
}
