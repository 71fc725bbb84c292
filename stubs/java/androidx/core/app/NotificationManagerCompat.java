// Stand-in for androidx.core.app.NotificationManagerCompat: hands on to the framework NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void cancel(int id) {
        manager.cancel(id);
    }
}
