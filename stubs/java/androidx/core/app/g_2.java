// Stand-in for androidx.core.app.NotificationCompat (minified); its Builder d_2 builds through android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class g_2 {
    @SuppressWarnings("deprecation")
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public d_2 b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d_2 a(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d_2 a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public d_2 f(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public d_2 e(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d_2 d(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public d_2 a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public d_2 a(long when) {
            builder.setWhen(when);
            return this;
        }

        public d_2 c(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public d_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
