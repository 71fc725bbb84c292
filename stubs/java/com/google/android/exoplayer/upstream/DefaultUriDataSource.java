// Stand-in for ExoPlayer r1's DefaultUriDataSource: plain stand-in, opens nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import com.google.android.exoplayer.ext.okhttp.OkHttpDataSource;

public class DefaultUriDataSource {
    public DefaultUriDataSource(Context context, Object transferListener, OkHttpDataSource httpDataSource) {
    }
}
