package com.sybeto.android.cuckooradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.JobTest;
import com.sybeto.android.cuckooradio.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobsTest extends JobTest {

    /** Runs the splash for its 5 s and returns the screen it opened (checking it waited and finished). */
    private static <T extends Activity> T startApp(Class<T> expected) {
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        TestSupport.idle(4800);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.idle(300);
        assertTrue(splash.isFinishing());
        return TestSupport.follow(splash, expected).get();
    }

    private static String texts(Activity activity, int id) {
        return TestSupport.visibleTexts(activity.findViewById(id));
    }

    @Test
    public void firstStartShowsHomepageTabsAndTopRatedStations() {
        HomepageActivity home = startApp(HomepageActivity.class);
        TestSupport.waitUntil(() -> texts(home, R.id.homepage_frame_container).contains("City Live"));
        String seen = texts(home, R.id.homepage_frame_container);
        for (String tab : new String[] {"Top Rated", "Live Radio", "Artist Radio", "My Music", "More"}) {
            assertTrue(tab + " in " + seen, seen.contains("TextView: " + tab + "\n"));
        }
        assertTrue(seen, seen.contains("Ada Lane Radio") && seen.contains("Sports Talk"));
    }

    @Test
    public void storedLoginShowsMainTabsAndDrawerSections() {
        TestSupport.signIn("start");
        MainActivity main = startApp(MainActivity.class);
        TestSupport.idle(100);
        assertNull(shadowOf(main).getNextStartedActivity());
        View frame = main.findViewById(R.id.frame_container);
        assertNotNull(frame.findViewById(R.id.tabs));
        String tabs = TestSupport.visibleTexts(frame);
        assertTrue(tabs, tabs.contains("My Music") && tabs.contains("My Stations") && tabs.contains("For You"));

        assertEquals(View.GONE, main.navigationView.getVisibility());
        TestSupport.openDrawer(main);
        assertEquals("TextView: Recent\nTextView: Social\nTextView: Live Radio\nTextView: Artist Radio\n"
                + "TextView: Listening History\nTextView: Account\nTextView: Sleep timer\nTextView: Alarm clock\n",
                TestSupport.visibleTexts(main.navigationView));
    }

    @Test
    public void drawerSectionReplacesFrameAndSetsHeader() {
        TestSupport.signIn("drawer");
        MainActivity main = TestSupport.startMain();
        View frame = main.findViewById(R.id.frame_container);

        TestSupport.openDrawerItem(main, "Live Radio");
        assertFalse(main.drawerLayout.e(android.view.Gravity.START));
        assertNull(frame.findViewById(R.id.tabs));
        assertNotNull(frame.findViewById(R.id.list_radio1));
        assertEquals(View.VISIBLE, main.headerText.getVisibility());
        assertEquals("Live Radio", main.headerText.getText().toString());
        assertEquals(View.GONE, main.headerImage.getVisibility());

        TestSupport.openDrawerItem(main, "Recent");
        assertNull(frame.findViewById(R.id.list_radio1));
        assertNotNull(frame.findViewById(R.id.tabs));
        assertEquals(View.GONE, main.headerText.getVisibility());
        assertEquals(View.VISIBLE, main.headerImage.getVisibility());
    }

    @Test
    public void usernameWithoutPasswordIsNotALogin() {
        TestSupport.signIn("half");
        prefs.setPassword("");
        startApp(HomepageActivity.class);
    }
}
