// Stand-in for ExoPlayer r1's ext.okhttp.OkHttpDataSource: plain stand-in, opens nothing.
package com.google.android.exoplayer.ext.okhttp;

import i.d_2;
import i.x;

public class OkHttpDataSource {
    public OkHttpDataSource(x client, String userAgent, Object contentTypePredicate, Object listener, d_2 cacheControl) {
    }
}
