package com.sybeto.android.cuckooradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.sybeto.android.cuckooradio.activities.ActivitySplash;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Test helpers: the backend stand-in, running the main looper while background loads finish, and reading and tapping screens. */
public final class TestSupport {
    public static final String OFFLINE = "Radio is Offline,Try again";

    private TestSupport() {
    }

    public static void startBackend() {
        Backend.start();
    }

    /** Stores a fresh user as a login leaves it (username and password); returns the user id. */
    public static String signIn(String prefix) {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        String user = prefix + System.nanoTime() + "@mail.example";
        prefs.setUsername(user);
        prefs.setPassword("secret1");
        return user;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the screens' background loads end inside the test that started them, so none lands in the next test. */
    public static void finishBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Lets delayed main-looper work run: timers, postDelayed and finished background loads. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the splash screen and lets its 5 s timer run out. */
    public static ActivitySplash runSplash() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        idle(5100);
        return splash;
    }

    /** Starts the main screen and lets it settle a little. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    /** Opens the main screen's drawer as a user does: the toolbar's navigation (hamburger) button, or an edge swipe while an open search hides it. */
    public static void openDrawer(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        if (toolbar.hasExpandedActionView()) {
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
            return;
        }
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, main.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Opens the drawer and taps the item with the given title. */
    public static void openDrawerItem(MainActivity main, String title) {
        openDrawer(main);
        tapText(main.findViewById(R.id.main_drawer), title);
    }

    /** Runs the service the app asked to start, as the system would, until it plays or says it cannot. */
    public static ServiceController<RadiophonyService> runStartedService() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadiophonyService.class.getName(), start.getComponent().getClassName());
        return runService(start);
    }

    public static ServiceController<RadiophonyService> runService(Intent start) {
        ServiceController<RadiophonyService> service = Robolectric.buildService(RadiophonyService.class, start).create().startCommand(0, 1);
        waitUntil(() -> RadiophonyService.getInstance().isPlaying() || OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
        return service;
    }

    /** Drags down from the top of a pull-to-refresh layout, as a finger pulling it. */
    public static void pull(View layout) {
        drag(layout, 50, 10, 0, 1);
    }

    /** Drags left across a view, as a finger swiping to the next page. */
    public static void swipeLeft(View view) {
        float step = 60 * view.getResources().getDisplayMetrics().density;
        drag(view, 4 * step, 100, -1, 0);
    }

    /** A finger put down at (x, y) that moves two 60 dp steps in the direction (dx, dy), then lifts. */
    private static void drag(View view, float x, float y, int dx, int dy) {
        float step = 60 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float moved = Math.min(i, 2) * step;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], x + dx * moved, y + dy * moved, 0));
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** The text of the TextView with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types text into the search box of the screen's action bar, as a user does. */
    public static void search(Activity activity, String text) {
        idle(100);
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        idle(100);
    }

    /** The visible texts of a view tree, one per line (buttons too). */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** Clicks the first shown view whose text is exactly text (a tab, drawer item or button; not inside lists); false when there is none. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view showing exactly text (see clickText) and lets its work run a little; fails when there is none. */
    public static void tapText(View root, String text) {
        assertTrue("nothing to click: " + text + " in\n" + visibleTexts(root), clickText(root, text));
        idle(100);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
