// Stand-in for ExoPlayer r1's Util: plain stand-in, getUserAgent only.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
