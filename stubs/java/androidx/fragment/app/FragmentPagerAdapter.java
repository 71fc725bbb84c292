// Stand-in for androidx.fragment.app.FragmentPagerAdapter: one fragment per page, made once and kept.
package androidx.fragment.app;

import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    final FragmentManager manager;
    final SparseArray<Fragment> pages = new SparseArray<>();
    Fragment shown;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Puts the page for position into container (made by getItem the first time and kept), taking the page shown before out. */
    public Object instantiateItem(ViewGroup container, int position) {
        return FragmentManager.showPage(this, container, position);
    }
}
