// Stand-in for ExoPlayer r1's ext.okhttp.OkHttpDataSource: plain stand-in, opens nothing (the OkHttpClient and CacheControl are real OkHttp 3).
package com.google.android.exoplayer.ext.okhttp;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

public class OkHttpDataSource {
    public OkHttpDataSource(OkHttpClient client, String userAgent, Object contentTypePredicate, Object listener, CacheControl cacheControl) {
    }
}
