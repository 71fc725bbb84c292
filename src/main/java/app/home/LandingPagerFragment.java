/*
 * Hosts a three-page ViewPager of landing screens with three dot indicators below it.
 * onViewCreated sets up the pager, then the page-change listener, then the dot clicks, because
 * both listener setups use the pager and dots that setupViewPager assigns. Selecting a page turns
 * every dot to an outline and fills the selected one; tapping a dot fills it and moves the pager.
 * The pager is held in a public static field, so it can be reached from outside this fragment.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybeto.android.cuckooradio.R;

public class LandingPagerFragment extends Fragment{
    /**
     * getItem returns pages only for positions 0 to 2, so a count above 3 would hand the pager a
     * null page.
     */
    public static int pageCount = 3;
    public static ViewPager pager;
    private ImageView firstDot, secondDot, thirdDot;
    /**
     * Only fills the dot for the given position; clearing the others is left to the caller. Any
     * position outside 0 to 2 leaves every dot as an outline.
     */
    private void updateDots(int position) {
        switch (position) {
            case 0:
                firstDot.setImageResource(R.drawable.fill_circle);
                break;
            case 1:
                secondDot.setImageResource(R.drawable.fill_circle);
                break;
            case 2:
                thirdDot.setImageResource(R.drawable.fill_circle);
                break;
        }
    }
    /**
     * Fills the first dot to match item 0, which setupViewPager selects. It needs getView(), so it
     * can only run after onCreateView has returned.
     */
    private void initDots() {
        firstDot = getView().findViewById(R.id.btn1);
        firstDot.setImageResource(R.drawable.fill_circle);
        secondDot = getView().findViewById(R.id.btn2);
        thirdDot = getView().findViewById(R.id.btn3);
    }
    private void setDotClickListeners() {
        firstDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filling the dot here gives immediate feedback; when the page actually changes,
                // onPageSelected redraws all three dots.
                firstDot.setImageResource(R.drawable.fill_circle);
                pager.setCurrentItem(0);
            }
        });
        secondDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondDot.setImageResource(R.drawable.fill_circle);
                pager.setCurrentItem(1);
            }
        });
        thirdDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdDot.setImageResource(R.drawable.fill_circle);
                pager.setCurrentItem(2);
            }
        });
    }
    private void setPageChangeListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                firstDot.setImageResource(R.drawable.holo_circle);
                secondDot.setImageResource(R.drawable.holo_circle);
                thirdDot.setImageResource(R.drawable.holo_circle);
                updateDots(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    private void setupViewPager() {
        pager = (ViewPager) getView().findViewById(R.id.viewpager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pager.setAdapter(new LandingPagerAdapter(getChildFragmentManager()));
        pager.setCurrentItem(0);
        initDots();
    }
    /**
     * Creates a new page fragment for each position, in the same order as the dots.
     */
    class LandingPagerAdapter extends FragmentPagerAdapter {
        public LandingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LandingPageOneFragment();
                case 1:
                    return new LandingPageTwoFragment();
                case 2:
                    // The last page is the sign-in screen.
                    return new LandingFragment();
            }
            return null;
        }
        @Override
        public int getCount() {
            return pageCount;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.landingpage_viewpager, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager();
        setPageChangeListener();
        setDotClickListeners();
    }
}
