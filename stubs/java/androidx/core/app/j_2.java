// Stand-in for androidx.core.app.NotificationManagerCompat (minified): hands on to the framework NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public class j_2 {
    private final NotificationManager manager;

    private j_2(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public static j_2 a(Context context) {
        return new j_2(context);
    }

    public void a(int id) {
        manager.cancel(id);
    }
}
