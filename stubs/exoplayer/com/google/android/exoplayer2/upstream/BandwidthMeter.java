/* Stand-in for the unserved ExoPlayer r2.4.x library (com.google.android.exoplayer2): written from this app's calls only; player state and listener calls, no decoding. */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
