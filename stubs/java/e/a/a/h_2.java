// Stand-in for Glide (minified): a is with(Activity), b is with(Context).
package e.a.a;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class h_2 extends Glide {
    public static RequestManager a(Activity activity) {
        return with(activity);
    }

    public static RequestManager b(Context context) {
        return with(context);
    }
}
