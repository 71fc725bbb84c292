// Stand-in for ExoPlayer r1's AudioCapabilities: plain stand-in.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
