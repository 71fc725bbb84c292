/*
 * Loads the station list from the radio service into a checkable grid. On Done it posts the
 * checked names, and on an "OK" reply it posts a For You save built from the stations the server
 * echoes back, then opens MainActivity. Control runs onCreate → RadioGroupLoadTask →
 * populateGridAdapter for loading, and Done → SelectedRadiosTask → SaveForYouTask →
 * startMainActivity for saving. Each step starts only from the previous step's onPostExecute, so
 * all list changes happen on the main thread. selectedRadios is handed to the adapter as
 * preselection and is cleared or replaced by the OK and Done handlers.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.adapter.RadioSelectionAdapter;
import app.radio.model.RadioGroup;
import app.radio.model.RadioParser;
import app.radio.model.Station;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity lets the user choose 1 or more radios, sends the selection
 * to the server and saves it as the user's For You entries.
 *
 */
public class RadioSelectionActivity extends AppCompatActivity {

    /**
     * Preferences instance to store information
     *
     */
    PreferenceStore appPreferences;
    GridView gridView;
    RadioSelectionAdapter radioAdapter;
    /**
     * Replaced by each parse result rather than merged, so the grid always shows the latest load.
     */
    List<Station> radios;  // all radios
    /**
     * Starts as the "foryouselection" extra, or an empty list in populateGridAdapter. Done
     * replaces it with the server's echoed stations.
     */
    List<Station> selectedRadios;
    /**
     * Collects the RadioGroup wrappers parsed from the For You save reply; nothing here ever
     * clears it.
     */
    List<RadioGroup> pendingEntries;
    /**
     * Receives a copy of pendingEntries on each successful save.
     */
    List<RadioGroup> forYouEntries;
    /**
     * Accumulates every loaded station list through addAll, so repeated loads add the same
     * stations again.
     */
    List<Station> radioList;
    /**
     * Holds the stations echoed by the selection reply, from which the For You JSON is built.
     */
    List<Station> savedRadios;
    SwipeRefreshLayout refreshLayout = null;
    Button doneButton, okButton;
    ProgressBar progressBar;

    /**
     * Builds a form body of the shape selected_radios=<value>, percent-encoding both parts as
     * UTF-8. For example, the JSON {"a":1} becomes %7B%22a%22%3A1%7D. The method returns null only
     * if UTF-8 is unsupported, which every Java platform must support.
     */
    private String encodeSelectedRadios(String radioJsonString) {
        String radioList = null;
        try {
            radioList = URLEncoder.encode("selected_radios", "UTF-8") + "=" +
                    URLEncoder.encode(radioJsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return radioList;
    }

    /**
     * Same form encoding as encodeSelectedRadios, but under the key foryou_data; its output is the
     * body of the saveForYou POST.
     */
    private String encodeForYouData(String foryouJsonString) {
        String foryouData = null;
        try {
            foryouData = URLEncoder.encode("foryou_data", "UTF-8") + "=" +
                    URLEncoder.encode(foryouJsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return foryouData;
    }

    /**
     * Starts MainActivity without finishing this activity, so this activity stays on the back
     * stack.
     */
    private void startMainActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
    }

    private InterstitialAd interstitialAd;

    /**
     * Requests an interstitial using the ad unit id from resources, as soon as the activity is
     * created.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds a new adapter over the current radios and selectedRadios, so it runs again after
     * every load and after OK. A null selection becomes an empty list, so the adapter never
     * receives null.
     */
    private void populateGridAdapter() {
        if (selectedRadios == null) {
            selectedRadios = new ArrayList<Station>();
        }
        radioAdapter = new RadioSelectionAdapter(this, R.layout.list_item_selection, radios, selectedRadios);
        gridView.setAdapter(radioAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_new);
        loadInterstitialAd();

        appPreferences = new PreferenceStore(getApplicationContext());
        // Get the preselected radios passed with the intent
        Bundle extras = getIntent().getExtras();
        // The cast assumes the caller stored an ArrayList of Station under "foryouselection"; any
        // other type throws ClassCastException here.
        if (extras != null && extras.containsKey("foryouselection")) {
            selectedRadios = (ArrayList<Station>) extras.getSerializable("foryouselection");
        }
        gridView = (GridView) findViewById(R.id.grid_radio);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RelativeLayout bottomRl = (RelativeLayout) findViewById(R.id.selection_bottom);
        doneButton = (Button) findViewById(R.id.btn_done);
        okButton = (Button) findViewById(R.id.btn_ok);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // These lists must exist before the load task runs, because its onPostExecute calls addAll
        // on radioList.
        savedRadios = new ArrayList<Station>();
        radios = new ArrayList<Station>();
        radioList = new ArrayList<Station>();
        pendingEntries = new ArrayList<RadioGroup>();
        forYouEntries = new ArrayList<RadioGroup>();
        String radioGroupURL = "https://radio-service.example/rest-api/radioapi.php?actionType=groupRadioType";

        // The load runs only when a network is present; otherwise the grid stays empty, and
        // neither refresh nor reopening is handled here.
        if (HttpUtils.isNetworkConnected(this)) {
            RadioGroupLoadTask rlt = new RadioGroupLoadTask();
            rlt.execute(radioGroupURL);
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe only shows the spinner. This handler fetches nothing and just hides
                // the spinner 30000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 30000);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh stays enabled only while the grid is scrolled fully to the top.
                // It is disabled while the grid has no child views.
                boolean enable = false;
                if (gridView != null && gridView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = gridView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = gridView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An alpha of 1.0 makes the button fully opaque as tap feedback.
                okButton.setAlpha((float) 1.0);
                // getChildCount counts only the row views currently attached to the grid, so a
                // fresh adapter without the preselected stations then drops every row's check.
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    View view = gridView.getChildAt(i);
                    CheckBox cbx = (CheckBox) view.findViewById(R.id.checkBox1);
                    cbx.setChecked(false);
                }
                // Clearing in place empties the list that the current adapter also holds, and the
                // rebuilt adapter then starts with no checks.
                selectedRadios.clear();
                populateGridAdapter();
                radioAdapter.notifyDataSetChanged();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://radio-service.example/rest-api/radioapi.php?actionType=selectedRadios";
                // A fresh list is created before the request, and SelectedRadiosTask fills it with
                // only the stations its reply echoes back. The adapter keeps its reference to the
                // earlier list.
                selectedRadios = new ArrayList<Station>();
                // Only the names the adapter reports as checked are sent. They are turned into a
                // JSON array, form-encoded, and passed as params[1], with the URL as params[0].
                ArrayList<String> selected_radios = radioAdapter.getCheckedNames();
                RadioParser radioParser = new RadioParser();
                String radiosSelected = radioParser.buildCategoriesJson(selected_radios);
                String jsonString = encodeSelectedRadios(radiosSelected);
                SelectedRadiosTask rlt = new SelectedRadiosTask();
                rlt.execute(url, jsonString);
                doneButton.setAlpha((float) 1.0);
            }
        });
    }

    /**
     * Async task to fetch the radios grouped by type
     *
     */
    private class RadioGroupLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. A null or empty reply is passed unchanged to
            // onPostExecute, which treats it as a lost connection.
            String urlString = params[0]; // URL to call
            String resultToDisplay = "";
            resultToDisplay = HttpUtils.fetchUrl(urlString);
            return resultToDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the fetch starts and hidden again in onPostExecute, whatever the
            // result.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            if (result == null || result.length() == 0) {
                Toast.makeText(RadioSelectionActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                RadioParser radioParser = new RadioParser();
                // The parsed list replaces radios; the same stations are also appended to
                // radioList before the grid is rebuilt with the preselection.
                radios = radioParser.parseStations(result);
                radioList.addAll(radios);
                populateGridAdapter();
            }
        }
    }

    /**
     * Async task to save For You entry
     *
     */
    private class SaveForYouTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultToDisplay = "";
            String urlString = params[0]; // URL to call
            String dataSelected = params[1]; // data to post
            // POSTs the foryou_data form body; the reply text, possibly null or empty, goes to
            // onPostExecute.
            resultToDisplay = HttpUtils.postData(urlString, dataSelected);
            return resultToDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.length() == 0) {
                Toast.makeText(RadioSelectionActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonOrder = new JSONObject(result);
                    // A missing "Status" or "Json" key throws JSONException, which is caught
                    // below. In that case nothing is saved and MainActivity is not opened.
                    String status = jsonOrder.getString("Status");
                    // The comparison is case-sensitive, so only the exact text "OK" counts as
                    // success.
                    if (status.equals("OK")) {
                        JSONArray mainArray = jsonOrder.getJSONArray("Json");
                        // Each element becomes a Station whose connection type is always "Online",
                        // wrapped in a RadioGroup with user_id as description and station_id as
                        // subtitle. A missing key stops the loop, but entries added before it stay
                        // in pendingEntries.
                        for (int index = 0; index < mainArray.length(); index++) {
                            JSONObject object = mainArray.getJSONObject(index);
                            Station st = new Station();
                            st.setRadioType(object.getString("radio_type"));
                            st.setRadioImage(object.getString("radio_image"));
                            st.setRadioName(object.getString("radio_name"));
                            st.setRadioUrl(object.getString("radio_url"));
                            st.setStationId(object.getString("station_id"));
                            st.setBusType(object.getString("bus_type"));
                            st.setConnectionType("Online");
                            st.setCategoryName(object.getString("category_name"));
                            RadioGroup radioGroup = new RadioGroup();
                            radioGroup.setFavoriteStation(st);
                            radioGroup.setGroupDescription(object.getString("user_id"));
                            radioGroup.setGroupSubtitle(object.getString("station_id"));
                            radioGroup.setBusType(object.getString("bus_type"));
                            pendingEntries.add(radioGroup);
                        }
                        // pendingEntries is not emptied here, so a later "OK" reply adds the
                        // earlier entries to forYouEntries again.
                        forYouEntries.addAll(pendingEntries);
                        // MainActivity opens only after every element has been parsed.
                        startMainActivity();
                    } else {
                        // Any other status text is shown to the user as it stands.
                        Toast.makeText(RadioSelectionActivity.this, status.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Async task to save selected categories
     *
     */
    private class SelectedRadiosTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultToDisplay = "";
            String urlString = params[0]; // URL to call
            String dataSelected = params[1]; // data to post
            // POSTs the selected_radios form body built by the Done handler.
            resultToDisplay = HttpUtils.postData(urlString, dataSelected);
            return resultToDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Step one of the Done flow. On "OK" the echoed stations replace selectedRadios (so a
         * second Done tapped before this reply saves its own round only) and savedRadios, and
         * only then is the For You save posted. The saved JSON is therefore
         * built from the server's echo, not from the adapter's checked names.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or empty reply stops the flow here, so no For You save is posted.
            if (result == null || result.length() == 0) {
                Toast.makeText(RadioSelectionActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {

                try {
                    JSONObject jsonOrder = new JSONObject(result);
                    String status = jsonOrder.getString("Status");
                    if (status.equals("OK")) {
                        JSONArray mainArray = jsonOrder.getJSONArray("Json");
                        // Clears the list that Done created, not the adapter's list, so the grid's
                        // checks stay as they were.
                        selectedRadios.clear();
                        // Only station_id and bus_type are read from each echoed element; the
                        // other Station fields stay unset.
                        for (int index = 0; index < mainArray.length(); index++) {
                            JSONObject object = mainArray.getJSONObject(index);
                            Station st = new Station();
                            st.setStationId(object.getString("station_id"));
                            st.setBusType(object.getString("bus_type"));
                            selectedRadios.add(st);
                        }
                        // savedRadios receives the echoed stations themselves, not a separate copy
                        // of each station.
                        savedRadios.clear();
                        savedRadios.addAll(selectedRadios);
                        // Next batch of requests
                        RadioParser radioParser = new RadioParser();
                        // The For You JSON combines the echoed stations with the stored username,
                        // and is form-encoded before the second POST.
                        String username = appPreferences.getUsername();
                        String jsonString = radioParser.buildForYouJson(savedRadios, username);
                        String foryouString = encodeForYouData(jsonString);
                        String urlSave = "https://radio-service.example/rest-api/foryouapi.php?actionType=saveForYou";
                        SaveForYouTask sfyt = new SaveForYouTask();
                        sfyt.execute(urlSave, foryouString);
                    } else {
                        // Any non-"OK" status is shown as a toast, and the save request is not
                        // sent.
                        Toast.makeText(RadioSelectionActivity.this, status.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; no save follows.
                    e.printStackTrace();
                }
            }
        }
    }
}
