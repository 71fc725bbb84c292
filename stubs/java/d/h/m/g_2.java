// Stand-in for androidx.core.view.MenuItemCompat (minified): a = getActionView.
package d.h.m;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;

public class g_2 extends MenuItemCompat {
    public static View a(MenuItem item) {
        return item.getActionView();
    }
}
