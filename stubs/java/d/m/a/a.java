// Stand-in for androidx.legacy.content.WakefulBroadcastReceiver (minified): a plain BroadcastReceiver.
package d.m.a;

import android.content.BroadcastReceiver;

public abstract class a extends BroadcastReceiver {
}
