// Stand-in for androidx.fragment.app.FragmentManager (minified): every manager instance; also shows pager pages for ViewPager.
package d.k.a;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class i_2 extends FragmentManager {
    public i_2(FragmentActivity host, Fragment parent) {
        super(host, parent);
    }

    @Override
    public FragmentTransaction beginTransaction() {
        return a();
    }

    public o a() {
        return new o(this);
    }

    void remove(Fragment f) {
        detach(f);
    }

    /** Puts the adapter's page for position into pager, taking the page shown before out. */
    public static void showPage(m adapter, ViewGroup pager, int position) {
        Fragment page = adapter.pages.get(position);
        if (page == null) {
            page = adapter.c(position);
            adapter.pages.put(position, page);
        }
        if (page == adapter.shown) {
            return;
        }
        i_2 manager = (i_2) adapter.manager;
        if (adapter.shown != null) {
            manager.detach(adapter.shown);
        }
        adapter.shown = page;
        if (page != null) {
            manager.attach(page, pager);
        }
    }
}
