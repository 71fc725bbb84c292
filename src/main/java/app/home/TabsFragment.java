/*
 * Builds a tabbed screen in which a ViewPager holds three fragments and a TabLayout shows their
 * titles. The view and tab strip are stored in public static fields, which are reassigned every
 * time the view is created. TabPagerAdapter supplies both the page for each position and its
 * title, using the same position order for each.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sybeto.android.cuckooradio.R;

public class TabsFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager tabViewPager;
    /**
     * TabPagerAdapter handles positions 0 to 2 only, so this count must not exceed 3.
     */
    public static int tabCount = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers the fragment to take part in the host's options menu.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        tabViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Posting defers setupWithViewPager to a later pass of the UI thread; that call builds one
        // tab per adapter page, using getPageTitle for each label.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(tabViewPager);
            }
        });
        return v;
    }
    /**
     * Position 0 is MyMusicFragment, 1 is MyStationFragment and 2 is RadioListFragment; the titles
     * tab1 to tab3 follow the same order, and any other position returns null.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MyMusicFragment();
                case 1:
                    return new MyStationFragment();
                case 2:
                    return new RadioListFragment();
                default:
                    return null;
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.tab1);
                case 1:
                    return getResources().getString(R.string.tab2);
                case 2:
                    return getResources().getString(R.string.tab3);
                default:
                    return null;
            }
        }
        @Override
        public int getCount() {
            return tabCount;
        }
    }

}
