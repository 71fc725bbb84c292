package com.sybeto.android.cuckooradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.JobTest;
import com.sybeto.android.cuckooradio.TestSupport;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartJobsTest extends JobTest {

    private static void storeLogin(String user, String password) {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.setUsername(user);
        store.setPassword(password);
    }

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

    /** Taps the toolbar's hamburger. */
    private static void openDrawer(MainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Opens the drawer and taps the row with the given title. */
    private static void pickDrawerItem(MainActivity main, String title) {
        openDrawer(main);
        ViewGroup rows = (ViewGroup) ((ViewGroup) main.navigationView.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
                TestSupport.idle(100);
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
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
        storeLogin("start" + System.nanoTime() + "@mail.example", "secret");
        MainActivity main = startApp(MainActivity.class);
        TestSupport.idle(100);
        assertNull(shadowOf(main).getNextStartedActivity());
        View frame = main.findViewById(R.id.frame_container);
        assertNotNull(frame.findViewById(R.id.tabs));
        String tabs = TestSupport.visibleTexts(frame);
        assertTrue(tabs, tabs.contains("My Music") && tabs.contains("My Stations") && tabs.contains("For You"));

        assertEquals(View.GONE, main.navigationView.getVisibility());
        openDrawer(main);
        assertEquals("TextView: Recent\nTextView: Social\nTextView: Live Radio\nTextView: Artist Radio\n"
                + "TextView: Listening History\nTextView: Account\nTextView: Sleep timer\nTextView: Alarm clock\n",
                TestSupport.visibleTexts(main.navigationView));
    }

    @Test
    public void drawerSectionReplacesFrameAndSetsHeader() {
        storeLogin("drawer" + System.nanoTime() + "@mail.example", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(100);
        View frame = main.findViewById(R.id.frame_container);

        pickDrawerItem(main, "Live Radio");
        assertFalse(main.drawerLayout.e(android.view.Gravity.START));
        assertNull(frame.findViewById(R.id.tabs));
        assertNotNull(frame.findViewById(R.id.list_radio1));
        assertEquals(View.VISIBLE, main.headerText.getVisibility());
        assertEquals("Live Radio", main.headerText.getText().toString());
        assertEquals(View.GONE, main.headerImage.getVisibility());

        pickDrawerItem(main, "Recent");
        assertNull(frame.findViewById(R.id.list_radio1));
        assertNotNull(frame.findViewById(R.id.tabs));
        assertEquals(View.GONE, main.headerText.getVisibility());
        assertEquals(View.VISIBLE, main.headerImage.getVisibility());
    }

    @Test
    public void usernameWithoutPasswordIsNotALogin() {
        storeLogin("half" + System.nanoTime() + "@mail.example", "");
        startApp(HomepageActivity.class);
    }
}
