// Stand-in for ExoPlayer's Util (minified): plain stand-in, a is getUserAgent.
package e.c.b.b.n0;

import android.content.Context;
import android.os.Build;

public final class w {
    private w() {
    }

    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
