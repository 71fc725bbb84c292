// Stand-in for ExoPlayer's ext.okhttp.OkHttpDataSource (minified): plain stand-in, opens nothing.
package e.c.b.b.g0.a;

import i.d_2;
import i.x;

public class a {
    public a(x client, String userAgent, Object contentTypePredicate, Object listener, d_2 cacheControl) {
    }
}
