/*
 * Runs the app's main screen. On creation it sends the user to ActivitySplash when the stored user
 * name is empty, but still finishes building this screen. It then wires a toolbar with a
 * navigation drawer, whose items swap fragments in frame_container and toggle between the header
 * image and the header text. It also sets up the favourite and share buttons, a banner ad and a
 * call-state listener, and logs an analytics event. The bottom main bar shows the playing station:
 * onResume fills it through updateMainBar while RadiophonyService reports playing, and its play
 * and pause buttons start or stop that service through setRadioServiceRunning.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.firebase.Analytics;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.home.AccountFragment;
import app.home.ArtistRadioFragment;
import app.home.LiveRadioFragment;
import app.home.ListeningHistoryFragment;
import app.home.SocialFragment;
import app.home.TabsFragment;

import app.radio.model.Station;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    // Our Views
    Button playButton, pauseButton;
    /**
     * Bottom bar for the playing station; bound in onCreate and bound again on every updateMainBar
     * call.
     */
    RelativeLayout mainBar;
    ImageView mainBarLogo;
    TextView stationName, headerText, offlineText;
    ImageView headerImage;
    private AdView adView;
    NavigationView navigationView;

    /**
     * Assigned in getStoredUserId and again in onCreate; the periodic timer task writes the
     * playing station's details through it.
     */
    PreferenceStore userPreferences;

    // Our DrawerLayout
    DrawerLayout drawerLayout;
    FragmentManager fragmentManager;
    /**
     * Used only for the first fragment commit in onCreate; each drawer click opens its own
     * transaction.
     */
    FragmentTransaction fragmentTransaction;

    FloatingActionButton favouriteButton, shareButton;


    // Our Toolbar
    Toolbar toolbar;
    /**
     * Created only when the startup status is "1", so it stays null otherwise and onDestroy must
     * check it before cancelling.
     */
    Timer timer;

    /**
     * Builds a fresh PreferenceStore from the application context, keeps it in userPreferences as
     * a side effect, and returns the stored user name.
     */
    private String getStoredUserId() {
        String sp = null;
        userPreferences = new PreferenceStore(getApplicationContext());
        sp = userPreferences.getUsername();

        return sp;
    }

    /**
     * With true, only starts RadiophonyService. With false, stops it and resets the bar to show
     * play, which needs playButton and pauseButton to be bound by an earlier updateMainBar call.
     */
    public void  setRadioServiceRunning(boolean checkState) {
        if (checkState) {
            Intent startRadioService = new Intent(MainActivity.this, RadiophonyService.class);
            MainActivity.this.startService(startRadioService);
        }

        else {
            Intent stopRadioService = new Intent(MainActivity.this, RadiophonyService.class);
            MainActivity.this.stopService(stopRadioService);

            mainBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back normally.
        if (drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set up the login session.....

        String userId = getStoredUserId();
        // equals needs a non-null user name; an empty one starts the splash activity, and setup
        // below still runs for this activity.
        if (userId.equals("")) {
            Intent loginPage = new Intent(MainActivity.this, ActivitySplash.class);
            startActivity(loginPage);
        }
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Replaces the PreferenceStore that getStoredUserId already stored in this field.
        userPreferences = new PreferenceStore(getApplicationContext());

        setTitle(null);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        headerImage = (ImageView) findViewById(R.id.imageHeader);
        headerText = (TextView) findViewById(R.id.textHeader);

        mainBar = (RelativeLayout) findViewById(R.id.main_bar);

        // Initializing Drawer Layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Initializing NavigationView
        navigationView = (NavigationView) findViewById(R.id.main_drawer);


        favouriteButton = (FloatingActionButton) findViewById(R.id.fab_favorite);

        shareButton = (FloatingActionButton) findViewById(R.id.fab_share);

        Menu menu = navigationView.getMenu();

        String userType = userPreferences.getRole();

        // Only the exact role "guest" shows the login item in the drawer; any other role hides it.
        // The role must be non-null for equals.
        boolean checkUserType = userType.equals("guest");

        MenuItem loginAcess = menu.findItem(R.id.btn_login);

        if (checkUserType) {
            loginAcess.setVisible(true);
        }
        else {
            loginAcess.setVisible(false);
        }

        // Log analytics event action selected content

        Bundle params = new Bundle();
        // Item id and name for the select_content event come from string resources, so they can
        // change without touching this code.
        params.putString("item_id", getResources().getString(R.string.analytics_item_id_1));
        params.putString("item_name", getResources().getString(R.string.analytics_item_name_1));
        Analytics.getFirebaseAnalytics().logEvent("select_content", params);

        Analytics.getFirebaseAnalytics().setAnalyticsCollectionEnabled(true);
        // The minimum session is 5000 ms (5 seconds); the timeout of 1000000 ms is about 16.7
        // minutes of inactivity.
        Analytics.getFirebaseAnalytics().setMinimumSessionDuration(5000L);
        Analytics.getFirebaseAnalytics().setSessionTimeoutDuration(1000000L);



        // Each click listener is attached only when the layout supplies that button.
        if (favouriteButton != null) {
            favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this,FavouriteActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plain-text share intent; the chooser lets the user pick the target app on
                    // every share.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.radioplayer&hl=en_US");
                    startActivity(Intent.createChooser(i,"Share link using"));
                }
            });
        }


        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        // The ad view is hidden from the callback taking an int and shown again from onAdLoaded(). The
        // other callbacks do nothing.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }
        });

        TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The PhoneCallListener receives the call state changes.
        TelephonyMgr.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);


        // The start screen is TabsFragment, the same fragment the drawer_recent item restores.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new TabsFragment());
        fragmentTransaction.commit();

        // Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {


                // Closing drawer on item click
                drawerLayout.closeDrawers();


                // Each id is tested separately and an item matches at most one branch. Recent
                // shows the header image, while each of the other fragment items hides it and
                // shows its title text instead.
                if (menuItem.getItemId() == R.id.drawer_recent) {

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, new TabsFragment());
                    transaction.commit();

                    headerImage.setVisibility(View.VISIBLE);
                    headerText.setVisibility(View.GONE);
                }

                if (menuItem.getItemId() == R.id.drawer_social) {

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, new SocialFragment());
                    transaction.commit();

                    headerImage.setVisibility(View.GONE);

                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.social);
                }
                if (menuItem.getItemId() == R.id.drawer_liveradio) {

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, new LiveRadioFragment());
                    transaction.commit();

                    headerImage.setVisibility(View.GONE);

                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.live_radio);
                }
                if (menuItem.getItemId() == R.id.drawer_artistradio) {

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, new ArtistRadioFragment());
                    transaction.commit();

                    headerImage.setVisibility(View.GONE);

                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.artist_radio);

                }

                if (menuItem.getItemId() == R.id.drawer_listeninghistory) {

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, new ListeningHistoryFragment());
                    transaction.commit();

                    headerImage.setVisibility(View.GONE);

                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.listening_history);

                }
                if (menuItem.getItemId() == R.id.drawer_account) {

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_container, new AccountFragment());
                    transaction.commit();

                    headerImage.setVisibility(View.GONE);

                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.account);

                }
                // Sleep timer, alarm clock and login leave the current fragment and header
                // unchanged.
                if (menuItem.getItemId()==R.id.sleep_timer) {

                    Intent intent = new Intent( MainActivity.this,SleepTimerActivity.class);
                    startActivity(intent);

                }
                if (menuItem.getItemId()==R.id.alarm_clock) {
                    Toast.makeText(MainActivity.this,"It will be coming Soon...",Toast.LENGTH_SHORT).show();
                }

                if (menuItem.getItemId() == R.id.btn_login) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("main", "main");
                    startActivity(intent);
                }

                // Returning false keeps the navigation view from marking the tapped item as
                // selected.
                return false;
            }
        });

        // This local variable shadows the toolbar field but looks up the same view.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.drawer_open, R.string.drawer_close);

        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.syncState();

        String username = userPreferences.getUsername();
        // The startup status is read per user name; only the value "1" turns on the periodic
        // station snapshot.
        String startupStatus = userPreferences.getStartupStatus(username);
        if (startupStatus.equals("1")) {
            // Store the playing station's details every 10 seconds
            timer = new Timer();
            // Runs on the Timer's own background thread, not the UI thread, so it only writes
            // preferences and touches no views.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (RadiophonyService.getInstance().isPlaying()) {
                        String radioUrl = RadiophonyService.getStation().getRadioUrl();
                        String stationName = RadiophonyService.getStation().getRadioName();
                        String categoryName = RadiophonyService.getStation().getCategoryName();
                        String radioType = RadiophonyService.getStation().getRadioType();
                        String radioImage = RadiophonyService.getStation().getRadioImage();
                        String stationId = RadiophonyService.getStation().getStationId();
                        userPreferences.setUrl(radioUrl);
                        userPreferences.setName(stationName);
                        userPreferences.setCategoryName(categoryName);
                        userPreferences.setRadioType(radioType);
                        userPreferences.setRadioImage(radioImage);
                        userPreferences.setStationId(stationId);
                    }
                }
            };
            // Starts with no delay and then repeats every 10000 ms, so snapshots land at 0 s, 10
            // s, 20 s and so on while the activity lives.
            timer.schedule(timerTask,0L,10000L);
        }


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        // Releases the ad view, and cancelling the timer stops any further snapshots after the
        // activity is gone.
        adView.destroy();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar home button behaves like back, so it also closes an open drawer first.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The ad view pauses and resumes together with the activity.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        // The bar is refreshed and shown only while the service reports playing; otherwise it is
        // hidden on every resume.
        if (RadiophonyService.getInstance().isPlaying()) {
            updateMainBar();
        } else {
            mainBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        RadiophonyService.getInstance().onActivityStopped();
        super.onStop();
    }


    /**
     * Binds the bar's views, then fills them from RadiophonyService.getStation() and attaches the
     * click handlers. It assumes a playing station, so it always shows pause and hides play.
     */
    public void updateMainBar() {
        RadiophonyService.getInstance();
        final Station station = RadiophonyService.getStation();

        mainBar = (RelativeLayout) findViewById(R.id.main_bar);
        mainBarLogo = (ImageView) findViewById(R.id.main_bar_logo);
        stationName = (TextView) findViewById(R.id.main_bar_station);
        offlineText = (TextView) findViewById(R.id.offline);
        pauseButton = (Button) findViewById(R.id.main_pause);
        playButton = (Button) findViewById(R.id.main_play);

        String onlineStatus = station.getConnectionType();

        // A null connection type leaves the label's text as it was. Exactly "Online" shows Online,
        // and any other value shows Offline.
        if (onlineStatus != null) {

            if (onlineStatus.equals("Online")) {
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
                offlineText.setTypeface(font);
                offlineText.setText("Online");

            } else {
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
                offlineText.setTypeface(font);
                offlineText.setText("Offline");

            }
        }

        RadiophonyService.getInstance().isPlaying();

        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);


        // Pause swaps the buttons and then stops the service; setRadioServiceRunning(false) also
        // keeps the bar visible with play showing.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                if (view.getId() == R.id.main_pause) {
                    setRadioServiceRunning(false);
                }
            }
        });

        // The logo is the server upload path plus the station's second image name. The launcher
        // icon shows until the image loads, and with both disk and memory caching off, each call
        // fetches the image again.
        DrawableRequestBuilder builder = Glide.with(MainActivity.this).load("http://radio-service.example/webservice/cuckooradio/public/admin-ui/web/upload/radio_image/" + station.getRadioImage2());

        builder.placeholder(R.mipmap.ic_launcher);
        builder.centerCrop();
        builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        builder.skipMemoryCache(true);
        builder.into(mainBarLogo);


        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        stationName.setTypeface(font);
        stationName.setText(station.getRadioName());

        mainBar.setVisibility(View.VISIBLE);

        // The listener captures the station read at this call, so a tap uses that station's radio
        // type and opens the full player activity.
        mainBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent RadioPlayerActivity = null;
                if (station.getRadioType().equals("live_radio")) {
                    RadioPlayerActivity = new Intent(MainActivity.this, ArtistRadioFullPlayerActivity.class);

                } else {

                    RadioPlayerActivity = new Intent(MainActivity.this, ArtistRadioFullPlayerActivity.class);

                }

                startActivity(RadioPlayerActivity);


            }
        });

        // Play swaps the buttons back and starts the service through setRadioServiceRunning(true).
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                if (view.getId() == R.id.main_play) {
                    setRadioServiceRunning(true);
                }
            }
        });
    }
}
