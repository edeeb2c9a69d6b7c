/* Stand-in for the unserved ExoPlayer r2.4.x library (com.google.android.exoplayer2): written from this app's calls only; player state and listener calls, no decoding. */
package com.google.android.exoplayer2;

public final class C {

    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
