// Stand-in for ExoPlayer's DefaultUriDataSource (minified): plain stand-in, opens nothing.
package e.c.b.b.m0;

import android.content.Context;

import e.c.b.b.g0.a.a;

public class l {
    public l(Context context, Object transferListener, a httpDataSource) {
    }
}
