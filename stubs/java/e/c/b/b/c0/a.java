// Stand-in for ExoPlayer's AudioCapabilities (minified): plain stand-in.
package e.c.b.b.c0;

import android.content.Context;

public final class a {
    private a() {
    }

    public static a a(Context context) {
        return new a();
    }
}
