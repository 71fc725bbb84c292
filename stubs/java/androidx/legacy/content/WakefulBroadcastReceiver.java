// Stand-in for androidx.legacy.content.WakefulBroadcastReceiver: a plain BroadcastReceiver.
package androidx.legacy.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
