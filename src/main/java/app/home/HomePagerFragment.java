/*
 * Builds a tabbed home screen: it inflates the tab layout, adds five icon-and-label tabs, and
 * fills a pager adapter with five page fragments in the same order. The ViewPager and TabLayout
 * are then linked both ways, so swiping selects the matching tab and tapping a tab moves the
 * pager. The static fields expose the pager and tabs from the most recent onCreateView to other
 * code.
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

import java.util.ArrayList;
import java.util.List;

public class HomePagerFragment extends Fragment {

    public HomePagerFragment() {
    }

    /**
     * Static and shared by all instances: each onCreateView overwrites them with the views of the
     * newly inflated layout.
     */
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registers this fragment to take part in the host's options menu.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.homepagetab_layout, container, false);

         tabLayout = (TabLayout) view.findViewById(R.id.homepagetabs);
        viewPager = (ViewPager) view.findViewById(R.id.homepage_viewpager);

        //Add tabs
        TabLayout.Tab tab1 = tabLayout.newTab();
        // Tabs are added in display order, and tab index i must match the page added at index i
        // below.
        tab1.setIcon(R.drawable.top_rated);
        tab1.setText("Top Rated");
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setIcon(R.drawable.live_radio);
        tab2.setText("Live Radio");
        tabLayout.addTab(tab2);

        TabLayout.Tab tab4 = tabLayout.newTab();
        tab4.setIcon(R.drawable.account_circle);
        tab4.setText("Artist Radio");
        tabLayout.addTab(tab4);

        TabLayout.Tab tab5 = tabLayout.newTab();
        tab5.setIcon(R.drawable.queue_music);
        tab5.setText("My Music");
        tabLayout.addTab(tab5);

        TabLayout.Tab tab6 = tabLayout.newTab();
        tab6.setIcon(R.drawable.more_button);
        tab6.setText("More");
        tabLayout.addTab(tab6);



        // Pages are added in tab order: 0 Top Rated shows HomeFragment3, 1 Live Radio shows
        // HomeFragment2, 2 Artist Radio shows HomeFragment, 3 My Music shows MyMusicFragment2 and
        // 4 More shows MoreFragment. Reordering one list without the other makes tabs and pages
        // disagree.
        HomePagerAdapter adapter = new HomePagerAdapter(getFragmentManager());

        adapter.addFragment(new HomeFragment3());

        adapter.addFragment(new HomeFragment2());
        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new MyMusicFragment2());
        adapter.addFragment(new MoreFragment());
        viewPager.setAdapter(adapter);

        // The first listener moves the tab indicator on page swipes, and the second moves the
        // pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        return view;
    }

    /**
     * Serves pages from a list filled in advance: getItem returns the instance stored at that
     * index, and getCount is the list size.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();


        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        /**
         * All pages are added before setAdapter. This method does not call notifyDataSetChanged,
         * so the pager is not told about additions made later.
         */
        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }


    }
}
