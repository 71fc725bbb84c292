/*
 * Shows the user's favourite stations, loaded from a server, and starts or stops playback when one
 * is tapped. onCreate binds the views and shows the now-playing bar through setupMainBar if the
 * service reports playing. If the network is up, it runs FavouriteLoadTask, which turns the JSON
 * reply into RadioItem entries in favourites, copies them into favouritesBackup and calls
 * populateList to attach the adapter. The item click handler rebuilds radios from favourites and
 * then calls selectRadio before selectTrack, because selectTrack reads currentRadio. Playback is
 * driven by starting and stopping RadiophonyService, and AppState.playSource is set to "1" on a
 * stop and "0" on a start.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.adapter.SavedStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioItem;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteActivity extends AppCompatActivity {

    ListView favouriteList;
    Button backButton;

    TextView emptyView;
    ProgressBar progressBar;
    /**
     * Filled by FavouriteLoadTask and handed to the adapter, so list row positions index into it.
     */
    List<RadioItem> favourites;
    PreferenceStore userSession;
    List<RadioItem> favouritesBackup;
    /**
     * Set by selectRadio and read by selectTrack, so the two must be called in that order.
     */
    Station currentRadio;
    Episode currentTrack;

    SavedStationAdapter adapter;
    /**
     * Rebuilt from favourites on every tap, so its indices match the tapped list row.
     */
    List<Station> radios;

    // variables and references for main bar
    List<Episode> tracks;
    ImageView logoView;
    TextView stationNameView;
    Button pauseButton;
    Button playButton;
    TextView offlineView;
    RelativeLayout mainBar;

    /*---extra methods ---*/
    private String buildParams(String id, String latest) {
        // Builds a form body such as user_id=a+b&latest=10 from id "a b", encoding each name and
        // value as UTF-8; if the encoding fails, null is returned.
        String params = null;
        try {
            params = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
            params += "&" + URLEncoder.encode("latest", "UTF-8") + "=" + URLEncoder.encode(latest, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Must run after setContentView, and before registerForContextMenu, which needs favouriteList.
     */
    private void bindViews() {
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.favourite);
        favouriteList = (ListView) findViewById(R.id.list_radio_fav);
        emptyView = (TextView) findViewById(R.id.textView1);
        backButton = (Button) findViewById(R.id.img_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * True starts RadiophonyService with an explicit intent and false stops it; this is the only
     * way the activity changes playback.
     */
    public void setServiceRunning(boolean b) {
        if (!b) {
            stopService(new Intent(this, RadiophonyService.class));
        } else {
            startService(new Intent(this, RadiophonyService.class));
        }
    }

    /**
     * Reads radios, so radios must already be built; a position outside its range throws
     * IndexOutOfBoundsException.
     */
    public Station selectRadio(int position) {

        this.currentRadio = radios.get(position);

        return currentRadio;
    }

    /**
     * Call selectRadio first, because this reads the programs of the currentRadio field. If that
     * list is null or empty, null is returned.
     */
    public Episode selectTrack(int position) {

            this.tracks = currentRadio.getPrograms();
            // Reset first, so a station without programs yields null rather than the previous
            // station's track.
            this.currentTrack = null;
            if (this.tracks != null && !this.tracks.isEmpty()) {
                this.currentTrack = this.tracks.get(position);
            }

        return currentTrack;
    }

    /*--- life cycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        //INITIALIZING
        userSession = new PreferenceStore(getApplicationContext());
        bindViews();
        registerForContextMenu(favouriteList);

        //SETTING MAIN VIEW
        if (RadiophonyService.getInstance().isPlaying()){
            // The bar is only filled and shown while the service reports playing; otherwise it
            // keeps its layout state.
            setupMainBar();
        }
        //LOADING THE FAVOURITE LIST
        if (HttpUtils.isNetworkConnected(this)) {
            // The username becomes user_id and latest is "10"; the task gets the URL as params[0]
            // and this body as params[1].
            String params = buildParams(userSession.getUsername(), "10");
            new FavouriteLoadTask().execute("https://radio-api.example/webservice/public/rest-api/favouritesapi.php?actionType=latest", params);
        } else {
            // Offline, no task runs and populateList is never called, so no adapter is attached.
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        // Created after the task starts, which still works because onPostExecute runs on the main
        // thread only after onCreate has returned.
        favourites = new ArrayList<>();
        favouritesBackup = new ArrayList<>();

        //WHAT TO DO WHEN LOCAL FAVOURITE LIST ITEM IS CLICKED
        favouriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rebuilt from the current favourites so that position maps to the same station
                // the row shows.
                radios = new ArrayList<Station>();
                for(RadioItem radioItems : favourites)
                {
                    radios.add(radioItems.getStation());
                }
                currentRadio = radios.get(position);
                String selectedRadioName = currentRadio.getRadioName();
                // If another station is playing, it is stopped first so the service can restart
                // with the new one.
                if (RadiophonyService.getInstance().isPlaying()) {

                    // tapping the station that is already playing only stops it
                    if (selectedRadioName.equals(RadiophonyService.getInstance().getStation().getRadioName())) {
                        setServiceRunning(false);
                        AppState.playSource = "1";
                        return;
                    } else {
                        setServiceRunning(false);
                    }
                }
                // selectRadio must come before selectTrack; track 0 is the station's first
                // program, or null when it has none.
                Station currentRadio = selectRadio(position);
                Episode currentTrack = selectTrack(0);

                // The service is given the station and track before startService runs.
                RadiophonyService.configure(FavouriteActivity.this, currentRadio, currentTrack, 5);
                setServiceRunning(true);
                AppState.playSource = "0";
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Opens MainActivity as a new activity instead of finishing this one.
                    Intent intent = new Intent(FavouriteActivity.this, MainActivity.class);
                    startActivity(intent);
            }

        });
    }

    /**
     * Fills the now-playing bar from the service's current station and wires its controls;
     * getStation() must return non-null, so call this only while the service is playing.
     */
    public void setupMainBar() {
        final Station station = RadiophonyService.getInstance().getStation();

        mainBar = (RelativeLayout) findViewById(R.id.main_bar);
        logoView = (ImageView) findViewById(R.id.main_bar_logo);
        stationNameView = (TextView) findViewById(R.id.main_bar_station);
        offlineView = (TextView) findViewById(R.id.offline);
        pauseButton = (Button) findViewById(R.id.main_pause);
        playButton = (Button) findViewById(R.id.main_play);


        // Only the exact value "Online" shows Online; any other non-null value shows Offline, and
        // null leaves the label unchanged.
        String connectionType = station.getConnectionType();
        if(connectionType!=null) {
            if (connectionType.equals("Online")) {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
                offlineView.setTypeface(typeface);
                offlineView.setText("Online");
            } else {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
                offlineView.setTypeface(typeface);
                offlineView.setText("Offline");
            }
        }

        RadiophonyService.getInstance().isPlaying();

        // The bar starts in the playing state, with pause shown and play hidden.
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        // Pause swaps the buttons and stops the service; the play listener below reverses both.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);

                if (v.getId() == R.id.main_pause) {
                    setServiceRunning(false);
                }
            }
        });
        // The logo URL is the upload path plus getRadioImage2(), with the launcher icon as
        // placeholder; disk and memory caches are bypassed, so every bind fetches it again.
        DrawableRequestBuilder imageRequest = Glide.with(this).load("http://radio-api.example/webservice/public/admin-ui/web/upload/radio_image/" + station.getRadioImage2());
        imageRequest.placeholder(R.mipmap.ic_launcher);
        imageRequest.centerCrop();
        imageRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        imageRequest.skipMemoryCache(true);
        imageRequest.into(logoView);


        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Regular.ttf");
        stationNameView.setTypeface(typeface);
        stationNameView.setText(station.getRadioName());
        mainBar.setVisibility(View.VISIBLE);
        // The station is captured when the bar is set up, so a tap uses that station even if
        // playback has changed since.
        mainBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;

                if (station.getRadioType().equals("live_radio")) {
                    intent = new Intent(FavouriteActivity.this, ArtistRadioFullPlayerActivity.class);
                } else {
                    intent = new Intent(FavouriteActivity.this, ArtistRadioFullPlayerActivity.class);
                }

                startActivity(intent);
            }
        });

        // Play swaps the buttons back and starts the service again.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);

                if (v.getId() == R.id.main_play) {
                    setServiceRunning(true);
                }

            }
        });

    }

    /**
     * Posts params[1] to the URL in params[0] off the main thread, then builds favourites on the
     * main thread.
     */
    private class FavouriteLoadTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postData(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // A null or empty reply is treated as no connection, and no adapter is attached.
            if (result != null && result.length() != 0) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    String status = jsonResponse.getString("Status");
                    // The Json array is read only when Status is "OK"; any other status text is
                    // shown as a toast.
                    if (status.equals("OK")) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("Json");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // Each element becomes a Station marked Online, with radio_image
                            // stored as both images; the RadioItem keeps user_id as its
                            // description and station_id as its subtitle.
                            Station station = new Station();
                            station.setRadioType(jo.getString("radio_type"));
                            station.setRadioImage(jo.getString("radio_image"));
                            station.setRadioName(jo.getString("radio_name"));
                            station.setStreamUrl(jo.getString("radio_url"));
                            station.setRadioImage2(jo.getString("radio_image"));
                            station.setStationId(jo.getString("station_id"));
                            station.setConnectionType("Online");
                            station.setCategoryName(jo.getString("category_name"));
                            RadioItem radioItem = new RadioItem();
                            radioItem.setStation(station);
                            radioItem.setDescription(jo.getString("user_id"));
                            radioItem.setSubtitle(jo.getString("station_id"));
                            favourites.add(radioItem);

                        }
                    } else {

                        Toast.makeText(FavouriteActivity.this, status.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for any non-empty reply, so after a failed status or parse the adapter is
                // still attached and the empty view shows when no items were added.
                favouritesBackup.addAll(favourites);
                populateList();

            } else {
                Toast.makeText(FavouriteActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Builds a new adapter over favourites on each call; the null check only shows a toast and the
     * adapter is still built.
     */
    public void populateList() {

        if (favourites == null) {
            Toast.makeText(this, getString(R.string.server_late), Toast.LENGTH_SHORT).show();
        }

        adapter = new SavedStationAdapter(FavouriteActivity.this, R.layout.lsv_item_list_radio, favourites);
        favouriteList.setAdapter(adapter);
        favouriteList.setEmptyView(emptyView);
    }
}
