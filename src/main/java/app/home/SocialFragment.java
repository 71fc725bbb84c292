/*
 * Hosts a two-tab pager whose pages and titles come from the nested TabsPagerAdapter, which uses
 * this fragment's child fragment manager. The pager and tab layout are held in static fields that
 * every onCreateView overwrites. pageCount must match the positions handled in getItem and
 * getPageTitle. The search menu is inflated but its item is hidden on this screen.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sybeto.android.cuckooradio.R;

public class SocialFragment extends Fragment {
    /**
     * These static fields are shared by all instances, and each onCreateView overwrites them with
     * the newest views.
     */
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    /**
     * Must equal the number of cases in getItem and getPageTitle; any position beyond them gets a
     * null page and a null title.
     */
    public static int pageCount = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout, container, false);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);

        // The child fragment manager keeps the tab pages nested inside this fragment.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Deferred through the view's message queue, so tab setup runs after onCreateView has
        // returned the view.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search item inflated in onCreateOptionsMenu is hidden on this screen.
        menu.findItem(R.id.search).setVisible(false);
    }

    class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 fall through, and the title stays null.
            CharSequence tabTitle = null;
            switch (position) {
                case 0:
                    tabTitle = getResources().getString(R.string.social_tab1);
                    break;
                case 1:
                    tabTitle = getResources().getString(R.string.social_tab2);
                    break;
            }
            return tabTitle;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SocialFragment1();
                case 1:
                    return new SocialFragment2();
                default:
                    break;
            }
            return null;
        }
    }
}
