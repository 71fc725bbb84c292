// Stand-in for ExoPlayer r1's MediaCodecSelector: plain stand-in, DEFAULT only.
package com.google.android.exoplayer;

public class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
