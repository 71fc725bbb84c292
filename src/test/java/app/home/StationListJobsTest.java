/*
 * Robolectric tests that drive the station-list screens end to end against the backend: the home
 * tabs before sign-in, the Live Radio hub and its categories, local and city lists, For You with
 * its selection screen, Artist Radio, search, and screens left while their loads still run. Each
 * test signs in or runs the splash, navigates by tapping texts and rows, and waits on views
 * through polling helpers. holdLoads and release pause and resume the background queue so a test
 * can leave a screen mid-load, and withServerUnreachable makes loads fail.
 */
package app.home;

import static com.sybeto.android.cuckooradio.TestSupport.openDrawerItem;
import static com.sybeto.android.cuckooradio.TestSupport.search;
import static com.sybeto.android.cuckooradio.TestSupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.JobTest;
import com.sybeto.android.cuckooradio.TestSupport;
import com.sybeto.android.cuckooradio.activities.HomepageActivity;
import com.sybeto.android.cuckooradio.activities.LoginActivity;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.activities.RadioSelectionActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.net.HttpUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Station lists end to end (jobs J2, J22-J28, J30). */
public class StationListJobsTest extends JobTest {

    @Test
    public void browseBeforeSignIn_tabsListStationsAndRowOrFooterOpensLogin() {
        // Follows the splash screen straight to the home pager without signing in.
        Activity home = TestSupport.follow(TestSupport.runSplash(), HomepageActivity.class).get();

        ListView top = waitForRows(home, R.id.homepage_list_radio);
        // Fourteen stations plus one footer row; the footer is the last position, tapped at the
        // end of this test.
        assertEquals(14 + 1, top.getAdapter().getCount());
        String text = rows(top);
        assertTrue(text, text.contains("City Live") && text.contains("Ada Lane Radio") && text.contains("Opera House"));

        // Every tab fills the same homepage_list_radio id, so the paired contains and not-contains
        // checks show the rows were replaced.
        tapText(home.getWindow().getDecorView(), "Live Radio");
        text = rows(waitForRows(home, R.id.homepage_list_radio));
        assertTrue(text, text.contains("Night Live") && text.contains("Sports Talk"));
        assertFalse(text, text.contains("Ada Lane Radio"));

        tapText(home.getWindow().getDecorView(), "Artist Radio");
        ListView artists = waitForRows(home, R.id.homepage_list_radio);
        text = rows(artists);
        assertTrue(text, text.contains("Ada Lane Radio") && text.contains("Max Cole Radio"));
        assertFalse(text, text.contains("City Live"));

        // Before sign-in both a station row and the footer start LoginActivity; the row's intent
        // carries main=home.
        tapRow(artists, 0);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("home", login.getStringExtra("main"));
        tapRow(artists, artists.getAdapter().getCount() - 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveRadioHub_eachCategoryListsItsStationsAndBackReturnsToHub() {
        MainActivity main = signedIn();
        openDrawerItem(main, "Live Radio");
        // Ten hub entries, the first two being Local and Cities, which open other screens and are
        // tested separately.
        assertEquals(10, hub(main).getCount());
        assertTrue(rows(hub(main)).startsWith("TextView: Local \nTextView: Cities \n"));
        // Each case is a category name followed by every station its screen must show.
        String[][] cases = {
                {"Live Radio", "City Live", "Night Live"},
                {"Public Radio", "Public Voice"},
                {"Sports", "Sports Talk", "Goal Radio"},
                {"80s and 90s Hits", "Retro Hits"},
                {"Entertainment", "Fun FM"},
                {"Classical", "Classic Strings", "Opera House"},
                {"Classic Rock", "Rock Harbor", "Guitar Town"},
                {"College Radio", "Campus Wave"},
        };
        for (String[] c : cases) {
            tapRow(hub(main), c[0]);
            TestSupport.idle(100);
            ListView list = waitForRows(main, R.id.list_radio);
            // c.length - 1 leaves out the category name, so Sports expects exactly 2 rows and a
            // category screen has no footer row.
            assertEquals(c[0], c.length - 1, list.getAdapter().getCount());
            for (int i = 1; i < c.length; i++) {
                assertTrue(c[0] + ": " + rows(list), rows(list).contains(c[i]));
            }
            // Back returns to the hub, which the next iteration's hub call waits for.
            main.findViewById(R.id.img_back).performClick();
        }
        // Waits for the hub once more to show the last Back also returned there.
        hub(main);
    }

    @Test
    public void forYou_listsSavedChoicesAndTapPlaysAndLogsHistory() {
        MainActivity main = signedIn();
        // Stations 3 and 8 are saved straight on the backend, so For You lists them without the
        // selection screen.
        saveForYou(user(main), "3", "8");
        ListView list = forYouList(main);
        String text = rows(list);
        assertTrue(text, text.contains("Public Voice") && text.contains("Campus Wave"));

        tapRow(list, "Public Voice");
        // Tapping a row starts RadiophonyService with that row's station.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadiophonyService.class.getName(), service.getComponent().getClassName());
        assertEquals("Public Voice", RadiophonyService.getStation().getRadioName());
        search(main, "campus");  // a filtered row plays its own station; the footer row plays none
        tapRow(list, "Campus Wave");
        assertEquals("Campus Wave", RadiophonyService.getStation().getRadioName());
        tapRow(list, list.getAdapter().getCount() - 1);
        assertEquals("Campus Wave", RadiophonyService.getStation().getRadioName());
        // The history screen reads back from the backend, so this checks the play was logged
        // there.
        assertTrue(history(main).contains("Campus Wave"));
    }

    @Test
    public void improveForYou_preChecksSavedCategoryOkClearsDoneSavesChecked() {
        MainActivity main = signedIn();
        // Station 4 is saved so that its category, Sports, starts checked on the selection screen.
        saveForYou(user(main), "4");
        forYouList(main);
        main.findViewById(R.id.improve).performClick();
        // Takes the first press's intent off the queue so the second press's intent is the one
        // inspected next.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.improve).performClick();  // a second press hands on the one station once
        assertEquals(1, ((List<?>) shadowOf(main).peekNextStartedActivity().getSerializableExtra("foryouselection")).size());
        Activity select = TestSupport.follow(main, RadioSelectionActivity.class).get();
        GridView grid = select.findViewById(R.id.grid_radio);
        // More than five cells means the category grid has been filled.
        TestSupport.waitUntil(() -> grid.getChildCount() > 5);
        assertTrue(checkBox(grid, "Sports").isChecked());
        assertTrue(select.findViewById(R.id.selection_bottom).isShown());

        checkBox(grid, "Entertainment").performClick();
        select.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle(100);
        // OK clears every check, including the pre-checked Sports.
        assertFalse(checkBox(grid, "Entertainment").isChecked());
        assertFalse(checkBox(grid, "Sports").isChecked());
        checkBox(grid, "Sports").performClick();
        checkBox(grid, "Entertainment").performClick();
        // Done with Sports and Entertainment checked saves them and moves on to MainActivity.
        select.findViewById(R.id.btn_done).performClick();
        TestSupport.waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        MainActivity next = (MainActivity) TestSupport.follow(select, MainActivity.class).get();
        String text = rows(forYouList(next));
        // Only stations of the two checked categories appear in the rebuilt For You list.
        assertTrue(text, text.contains("Sports Talk") && text.contains("Goal Radio") && text.contains("Fun FM"));
        assertFalse(text, text.contains("Public Voice"));

        // a second round: Done, then Done again without Entertainment before the first reply; its station leaves For You
        next.findViewById(R.id.improve).performClick();
        Activity again = TestSupport.follow(next, RadioSelectionActivity.class).get();
        GridView grid2 = again.findViewById(R.id.grid_radio);
        TestSupport.waitUntil(() -> grid2.getChildCount() > 5);
        // Holds the background loads, so the second Done is pressed while the first Done's work is
        // still queued.
        CountDownLatch replies = holdLoads();
        again.findViewById(R.id.btn_done).performClick();
        checkBox(grid2, "Entertainment").performClick();
        again.findViewById(R.id.btn_done).performClick();
        // release returns only after the held loads have run and finished, so the following waits
        // see the settled result.
        release(replies);
        TestSupport.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        text = rows(forYouList((MainActivity) TestSupport.follow(again, MainActivity.class).get()));
        assertTrue(text, text.contains("Sports Talk") && text.contains("Goal Radio"));
        assertFalse(text, text.contains("Fun FM"));
    }

    @Test
    public void localStations_byStoredCityThenByStoredZip() {
        MainActivity main = signedIn();
        // A stored city and zip give the Local popup's two buttons values to search by.
        PreferenceStore store = new PreferenceStore(main);
        store.setCity(user(main), "Riverton");
        store.setZipCode(user(main), "33003");
        // buttons[c] pairs with names[c]: four stations for the stored city, then three for the
        // stored zip.
        int[] buttons = {R.id.btn_uselocation, R.id.btn_usezip};
        String[][] names = {{"Public Voice", "Campus Wave", "Night Live", "Opera House"}, {"Retro Hits", "Fun FM", "Goal Radio"}};
        openDrawerItem(main, "Live Radio");
        for (int c = 0; c < buttons.length; c++) {
            // Each pass starts from the hub after Back, so the hub's loads are let finish first.
            settle(hub(main));
            tapRow(hub(main), "Local");
            // Local opens a popup window rather than a screen; its buttons are found in the latest
            // popup's content view.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttons[c]).performClick();
            TestSupport.idle(100);
            ListView list = waitForRows(main, R.id.list_radio);
            // Exact counts with no footer row: 4 stations for the city, 3 for the zip.
            assertEquals(names[c].length, list.getAdapter().getCount());
            for (String name : names[c]) {
                assertTrue(rows(list), rows(list).contains(name));
            }
            main.findViewById(R.id.img_back).performClick();
        }
        hub(main);
    }

    @Test
    public void cities_listDistinctCitiesThenTheCitysStationsAndBackTwiceToHub() {
        MainActivity main = signedIn();
        openDrawerItem(main, "Live Radio");
        tapRow(hub(main), "Cities");
        ListView cities = waitForRows(main, R.id.list_radio);
        // Each city appears once; the replaces strip the TextView prefixes and trailing spaces
        // that rows produces.
        assertEquals("Springfield\nRiverton\nLakeside\nNew Haven\n", rows(cities).replace("TextView: ", "").replace(" \n", "\n"));

        tapRow(cities, "Riverton");
        // cityStations waits until the city's list is shown with exactly 5 rows before reading it.
        String text = cityStations(main, 5);
        assertTrue(text, text.contains("Ada Lane Radio") && text.contains("Opera House"));
        assertFalse(text, text.contains("City Live"));

        // Back is pressed on the topmost fragment, because the city's station list is added over
        // the city list rather than replacing it.
        top(main).findViewById(R.id.img_back).performClick();
        tapRow(waitForRows(main, R.id.list_radio), "New Haven");  // a second city after Back, its name holding a space
        // New Haven has exactly two stations, each row showing the station name and then its
        // category.
        assertEquals("TextView: Rock Harbor TextView: Classic Rock \nTextView: Guitar Town TextView: Classic Rock \n", cityStations(main, 2));
        top(main).findViewById(R.id.img_back).performClick();
        // After Back the city list shows its four cities again.
        assertEquals(4, waitForRows(main, R.id.list_radio).getCount());
        // A second Back leaves the city list for the hub.
        top(main).findViewById(R.id.img_back).performClick();
        hub(main);
    }

    @Test
    public void artistRadio_listsArtistStationsAndTapPlaysAndLogsHistory() {
        MainActivity main = signedIn();
        openDrawerItem(main, "Artist Radio");
        ListView list = waitForRows(main, R.id.list_radio);
        String text = rows(list);
        assertTrue(text, text.contains("Ada Lane Radio"));
        // Only artist stations are listed; live and sports stations are absent.
        assertFalse(text, text.contains("City Live") || text.contains("Sports Talk"));

        tapRow(list, "Ada Lane Radio");
        assertEquals(RadiophonyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("Ada Lane Radio", RadiophonyService.getStation().getRadioName());
        assertTrue(history(main).contains("Ada Lane Radio"));
    }

    @Test
    public void search_filtersShownListsByNameAndNoMatchSaysServerLate() {
        MainActivity main = signedIn();
        // Stations 1, 10 and 4 give three For You rows plus the footer.
        saveForYou(user(main), "1", "10", "4");
        ListView forYou = forYouList(main);
        assertEquals(3 + 1, forYou.getAdapter().getCount());
        // Search ignores case: LIVE matches two of the three names, and the footer stays.
        search(main, "LIVE");
        assertEquals(2 + 1, forYou.getAdapter().getCount());
        assertTrue(rows(forYou).contains("Night Live"));
        search(main, "zzz");
        // A search without a match shows the server_late toast.
        assertEquals(main.getString(R.string.server_late), ShadowToast.getTextOfLatestToast());
        assertEquals(1, forYou.getCount());  // the list keeps no stale rows, only its footer

        openDrawerItem(main, "Artist Radio");
        ListView artists = waitForRows(main, R.id.list_radio);
        search(main, "max");
        // Artist Radio has no footer row, so one match gives a count of exactly 1 and no match
        // gives 0.
        assertEquals(1, artists.getAdapter().getCount());
        assertTrue(rows(artists).contains("Max Cole Radio"));
        // Clears the recorded toast so the next assertion cannot see the earlier one.
        ShadowToast.reset();
        search(main, "zzz");
        assertEquals(main.getString(R.string.server_late), ShadowToast.getTextOfLatestToast());
        assertEquals(0, artists.getCount());

        openDrawerItem(main, "Live Radio");
        settle(hub(main));
        search(main, "night");
        ListView results = waitForRows(main, R.id.list_radio);
        // From the hub, search lists matches across categories, each with its category, and hides
        // the hub list.
        assertEquals("TextView: Night Live TextView: Live Radio \n", rows(results));
        assertFalse(main.findViewById(R.id.list_radio1).isShown());
        ShadowToast.reset();
        search(main, "zzz");
        assertEquals(main.getString(R.string.server_late), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getCount());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).collapseActionView();
        TestSupport.idle(100);
        assertTrue(main.findViewById(R.id.list_radio1).isShown());  // closing the search gives the categories back

        // each time the drawer leaves a screen with its search open, closing the search must not touch the gone screen
        for (String[] c : new String[][] {{"Live Radio", "night"}, {"80s and 90s Hits", "retro"}}) {
            openDrawerItem(main, "Live Radio");
            tapRow(hub(main), c[0]);
            ListView list = waitForRows(main, R.id.list_radio);
            search(main, c[1]);
            assertEquals(c[0], 1, list.getCount());
            search(main, "zzz");
            assertEquals(c[0], 0, list.getCount());
        }

        // a category screen's own search: a match, then none shows the empty view
        openDrawerItem(main, "Live Radio");
        tapRow(hub(main), "Sports");
        ListView sports = waitForRows(main, R.id.list_radio);
        search(main, "GOAL");
        assertEquals("TextView: Goal Radio TextView: Sports \n", rows(sports));
        search(main, "zzz");
        // With no match the category screen shows its empty view, the view with id textview.
        TestSupport.waitUntil(() -> shown(main.findViewById(R.id.textview)));
        assertEquals(0, sports.getAdapter().getCount());
        openDrawerItem(main, "Live Radio");  // the search closes after the screen is left
        tapRow(hub(main), "Public Radio");
        search(main, "public");
        openDrawerItem(main, "Live Radio");
        for (String category : new String[] {"Classic Rock", "Classical", "College Radio", "Entertainment"}) {
            tapRow(hub(main), category);
            ListView list = waitForRows(main, R.id.list_radio);
            search(main, "zzz");
            assertEquals(category, 0, list.getCount());  // the list no longer counts the rows the search took away
            main.findViewById(R.id.img_back).performClick();
        }
    }

    // Leaving a screen before its load ends: the late result finds the screen gone and does nothing.
    @Test
    public void leavingBeforeTheLoadEnds_theLoadEndsUnseen() {
        // Runs once per home tab; there is no assertion here, so only an exception from the late
        // result would fail it.
        for (String tab : new String[] {"Top Rated", "Live Radio", "Artist Radio"}) {
            CountDownLatch loads = holdLoads();
            ActivityController<HomepageActivity> home = TestSupport.follow(TestSupport.runSplash(), HomepageActivity.class);
            tapText(home.get().getWindow().getDecorView(), tab);  // the tab starts its load
            home.pause().stop().destroy();  // Back leaves the home pager
            release(loads);
        }

        CountDownLatch loads = holdLoads();
        MainActivity main = signedIn();  // the tabs' My Music and My Stations start loading
        openDrawerItem(main, "Listening History");
        openDrawerItem(main, "Live Radio");
        release(loads);
        // Each category screen is left through the drawer while its load is held.
        for (String category : new String[] {"Cities", "Live Radio", "80s and 90s Hits"}) {
            loads = holdLoads();
            tapRow(hub(main), category);
            openDrawerItem(main, "Live Radio");
            release(loads);
        }
        // The hub still lists all ten categories after the late results land.
        assertEquals(10, hub(main).getCount());

        tapRow(hub(main), "Cities");
        ListView cities = waitForRows(main, R.id.list_radio);
        // This hold covers the Riverton load and the category screens opened after it, all left by
        // switching to Account before release.
        loads = holdLoads();
        tapRow(cities, "Riverton");
        openDrawerItem(main, "Live Radio");
        for (String category : new String[] {"Classic Rock", "Classical", "College Radio", "Entertainment"}) {
            tapRow(hub(main), category);
            main.findViewById(R.id.img_back).performClick();
        }
        openDrawerItem(main, "Account");
        release(loads);

        CountDownLatch artistLoad = holdLoads();
        openDrawerItem(main, "Artist Radio");
        openDrawerItem(main, "Account");
        withServerUnreachable(() -> release(artistLoad));  // the artist list's load fails
    }

    @Test
    public void emptyReplies_forYouWithoutChoicesListsNothingAndUnreachableServerSaysNoConnection() {
        MainActivity main = signedIn();
        tapText(main.getWindow().getDecorView(), "For You");
        // With no saved choices For You loads no rows to wait for, so settle on the Improve button
        // waits out the load.
        settle(main.findViewById(R.id.improve));
        // An empty For You list has zero rows, no footer and shows no toast.
        assertEquals(0, ((ListView) main.findViewById(R.id.list_radio)).getCount());
        assertTrue(main.findViewById(R.id.improve).isShown());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A stored zip lets the Local popup's zip button produce a list.
        new PreferenceStore(main).setZipCode(user(main), "33003");
        openDrawerItem(main, "Live Radio");
        settle(hub(main));
        tapRow(hub(main), "Local");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_usezip).performClick();
        TestSupport.idle(100);
        ListView zip = waitForRows(main, R.id.list_radio);

        withServerUnreachable(() -> {
            TestSupport.openDrawer(main);
            TestSupport.clickText(main.findViewById(R.id.main_drawer), "Live Radio");
            zip.performItemClick(adapterView(zip, 0), 0, 0);  // its history save fails after the screen is left
            for (int c : new int[] {3, 4}) {  // Public Radio and Sports, left before their empty replies
                ListView list = hub(main);
                settle(list);
                // Clicking directly, without tapRow's idle, lets the drawer switch happen before
                // the empty reply arrives.
                list.performItemClick(adapterView(list, c), c, c);
                openDrawerItem(main, "Live Radio");
            }
            settle(hub(main));
            ShadowToast.reset();
            openDrawerItem(main, "Artist Radio");
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // With the backend unreachable the artist load fails, shows the no_internet_connection
            // toast and leaves the list empty.
            assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ListView) main.findViewById(R.id.list_radio)).getCount());
        });
    }

    // ---- helpers ----

    private static MainActivity signedIn() {
        // Signs in the lists user, starts MainActivity and idles 400 ms for its first loads.
        TestSupport.signIn("lists");
        MainActivity main = TestSupport.startMain();
        TestSupport.idle(400);
        return main;
    }

    private static String user(Activity a) {
        return new PreferenceStore(a).getUsername();
    }

    /** Saves For You entries for the user straight on the backend (what J23's Done leaves). */
    private static void saveForYou(String user, String... stationIds) {
        // json.length() > 16 puts a comma before every object but the first, because the opening
        // text is exactly 16 characters long.
        StringBuilder json = new StringBuilder("{\"foryou_data\":[");
        for (String id : stationIds) {
            json.append(json.length() > 16 ? "," : "").append("{\"user_id\":\"").append(user)
                    .append("\",\"station_id\":\"").append(id).append("\",\"bus_type\":\"free\"}");
        }
        // Posts the body form-encoded; a reply without the quoted OK fails the test with the reply
        // as its message.
        String reply = HttpUtils.postData("https://radio-service.example/rest-api/foryouapi.php?actionType=saveForYou",
                "foryou_data=" + Uri.encode(json.append("]}").toString()));
        assertTrue(reply, reply.contains("\"OK\""));
    }

    /** Runs the steps with the backend unreachable over https (a proxy on a closed port), so loads fail. */
    private static void withServerUnreachable(Runnable steps) {
        // Any earlier proxy host is kept and set back in finally, which runs even when steps
        // throw.
        String host = System.getProperty("https.proxyHost");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            steps.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            if (host != null) {
                System.setProperty("https.proxyHost", host);
            }
        }
    }

    /** Holds the screens' background loads (they run one at a time) until the latch is counted down. */
    private static CountDownLatch holdLoads() {
        // This task blocks on the latch, and because AsyncTask.execute queues on the serial
        // executor, every load queued after it waits too.
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interruption fails the test rather than letting the queue go early.
                throw new AssertionError(e);
            }
        });
        return latch;
    }

    /** Lets the held loads run and waits until each has ended. */
    private static void release(CountDownLatch held) {
        held.countDown();
        // A marker task queued behind the held loads runs only after they have all run, so waiting
        // for it waits for them.
        CountDownLatch after = new CountDownLatch(1);
        AsyncTask.execute(after::countDown);
        TestSupport.waitUntil(() -> after.getCount() == 0);
        // Then lets the finished loads deliver their results to the screens.
        TestSupport.finishBackgroundWork();
    }

    private static ListView forYouList(MainActivity main) {
        tapText(main.getWindow().getDecorView(), "For You");
        return waitForRows(main, R.id.list_radio);
    }

    /** The rows of the Listening History screen (drawer), which reads the backend's history back. */
    private static String history(MainActivity main) {
        openDrawerItem(main, "Listening History");
        return rows(waitForRows(main, R.id.list_radio));
    }

    private static CheckBox checkBox(GridView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Matches a cell by the exact text of its row_label and returns that cell's checkbox;
            // only cells currently laid out as grid children are searched.
            if (label.equals(((TextView) cell.findViewById(R.id.row_label)).getText().toString())) {
                return cell.findViewById(R.id.checkBox1);
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** Lets background loads started by the screen finish (they show nothing to wait for). */
    private static void settle(View shown) {
        // Waits for at least 1.5 seconds and until the view is shown; a view shown at once still
        // waits the full 1500 ms.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitUntil(() -> shown.isShown() && System.currentTimeMillis() > end);
    }

    /** The view of the fragment put last into the main frame (fragments added over others). */
    private static ViewGroup top(MainActivity main) {
        ViewGroup frame = main.findViewById(R.id.frame_container);
        // The last child of frame_container is the fragment added most recently, which is the one
        // on top.
        return (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** The rows of the city's station list once it shows count stations. */
    private static String cityStations(MainActivity main, int count) {
        TestSupport.waitUntil(() -> top(main).findViewById(R.id.list_radio).isShown()
                && ((ListView) top(main).findViewById(R.id.list_radio)).getCount() == count);
        return rows(top(main).findViewById(R.id.list_radio));
    }

    private static ListView hub(MainActivity main) {
        // list_radio1 is the hub's category list; waiting until it is shown means the hub is the
        // current screen.
        TestSupport.waitUntil(() -> shown(main.findViewById(R.id.list_radio1)));
        return main.findViewById(R.id.list_radio1);
    }

    private static boolean shown(View v) {
        return v != null && v.isShown();
    }

    /** The shown ListView with that id, once its adapter holds rows. */
    private static ListView waitForRows(Activity activity, int id) {
        TestSupport.waitUntil(() -> {
            View v = activity.findViewById(id);
            // At least one row is required, so a list that loads no rows never satisfies this
            // wait.
            return shown(v) && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0;
        });
        return activity.findViewById(id);
    }

    /** What each row of the list would show, one row a line. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Each row is built afresh from the adapter, so rows off screen are included; newlines
        // inside a row become spaces.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(TestSupport.visibleTexts(adapter.getView(i, null, list)).replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    private static void tapRow(ListView list, int position) {
        // Uses the row's laid-out child when visible, otherwise a freshly built view, and then
        // idles 100 ms for the click's effects.
        list.performItemClick(adapterView(list, position), position, list.getAdapter().getItemId(position));
        TestSupport.idle(100);
    }

    private static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The text must follow ": " and end the line, so a whole label is required; for
            // example Live does not match Night Live.
            if (TestSupport.visibleTexts(adapter.getView(i, null, list)).contains(": " + text + "\n")) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + rows(list));
    }

    private static View adapterView(ListView list, int position) {
        // Children are indexed from the first visible position, so the position is offset; rows
        // off screen get a newly built view.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }
}
