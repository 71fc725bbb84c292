/*
 * Shows a list of stations loaded for the stored user, lets the user filter it by name and tap a
 * row to play or stop a station, and opens a selection screen from a button. onCreateView reads
 * the extras of the host activity's intent and binds the views. When the list mode is 0 and a
 * network is present, it runs FetchRadiosTask, which posts the user id to the radio endpoint and
 * wraps each returned station in a RadioGroup. visibleFavorites is the list the adapter shows, and
 * allFavorites is the full set that the search filters from. Before each tap or button press,
 * selectedRadios is rebuilt from visibleFavorites so list positions map to stations; every newly
 * started playback is then reported through SaveHistoryTask.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.radio.adapter.StationManageAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioGroup;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.activities.RadioSelectionActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioListFragment extends Fragment {

    ListView radioList;
    SwipeRefreshLayout swipeRefresh = null;
    PreferenceStore userStore;
    Station selectedRadio;
    Activity activity;
    StationManageAdapter adapter;
    /**
     * radioSelection comes from the intent extra "radio"; selectedRadios is rebuilt from
     * visibleFavorites on each tap or button press, so its indexes line up with the rows currently
     * shown.
     */
    List<Station> radioSelection, selectedRadios;
    List<Episode> streams;
    Episode stream;
    /**
     * visibleFavorites is the list the adapter displays and is refilled in place when filtering;
     * allFavorites keeps every loaded group so that clearing the search can restore them.
     */
    List<RadioGroup> visibleFavorites, allFavorites;
    ProgressBar progressBar;
    Button improveButton;
    /**
     * Taken from the intent extra "list"; it stays 0 when the extra is absent, and only mode 0
     * loads stations here.
     */
    int listMode;
    String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_list_radio, container, false);
        userStore = new PreferenceStore(getActivity());

        setHasOptionsMenu(true);

        // The extras come from the intent that started the host activity, not from fragment
        // arguments.
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("list")) {
                listMode = intent.getExtras().getInt("list");
            }
            if (extras.containsKey("radio")) {
                // Here only whether this is null matters, since that decides whether the main bar
                // is refreshed below.
                radioSelection = (List<Station>) intent.getExtras().getSerializable("radio");
            }
        }

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutList);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue);

        radioList = (ListView) view.findViewById(R.id.list_radio);
        radioList.setItemsCanFocus(true);
        radioList.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_radio_footer, null));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        improveButton = (Button) view.findViewById(R.id.improve);


        visibleFavorites = new ArrayList<RadioGroup>();
        allFavorites = new ArrayList<RadioGroup>();
        allFavorites.addAll(visibleFavorites);
        selectedRadios = new ArrayList<Station>();
        userId = userStore.getUsername();

        // Any other listMode skips the load, so the list starts without stations.
        if (listMode == 0) {

            if (HttpUtils.isNetworkConnected(getActivity())) {
                // The body is user_id followed by the encoded id; "ann lee", for example, gives
                // user_id=ann+lee.
                String query = buildUserQuery(userId);

                new FetchRadiosTask()
                        .execute(
                                "https://radio-api.example/webservice/public/rest-api/radioapi.php?actionType=foryouAutoLoad",
                                query);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        }

        if (radioSelection != null) {
            ((MainActivity) getActivity()).updateMainBar();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This refresh only hides the spinner after 3000 ms; no request is sent again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Rebuilding from the filtered list makes position n the nth visible station; with
                // 3 stations shown, positions 0 to 2 play and position 3 is the footer.
                selectedRadios.clear();
                for (RadioGroup radioGroup : visibleFavorites) {
                    Station favoriteStation = radioGroup.getFavoriteStation();
                    selectedRadios.add(favoriteStation);
                }
                // The footer row takes the position after the last station and plays nothing.
                if (position >= selectedRadios.size()) {
                    return;
                }

                selectedRadio = selectedRadios.get(position);
                String station = selectedRadio.getRadioName();
                view.setSelected(true);

                // Tapping the station that is already playing stops it and sets playSource to "1";
                // stations are compared by name, and the return skips the history report below.
                if (RadiophonyService.getInstance().isPlaying()) {
                    RadiophonyService.getInstance();
                    if (station.equals(RadiophonyService.getStation().getRadioName())) {

                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";
                        return;
                    }

                    ((MainActivity) getActivity()).setRadioServiceRunning(false);
                }

                // getRadioAt reads the selectedRadios rebuilt above, and getStreamAt reads the
                // selectedRadio it sets, so this order is required.
                Station selectedStation = getRadioAt(position);
                Episode selectedStream = getStreamAt(0);

                RadiophonyService.configure(getActivity(), selectedStation, selectedStream,
                        1);

                ((MainActivity) getActivity()).setRadioServiceRunning(true);
                AppState.playSource = "0";

                // Runs only after a new playback starts; the body is user_id, station_id and
                // songID, with the fixed text "no songinfo" as the song, e.g.
                // user_id=ann&station_id=42&songID=no+songinfo.
                String stationId = selectedRadio.getStationId();
                String username = userStore.getUsername();
                String songInfo = "no songinfo";
                String historyQuery = buildSaveHistoryQuery(username, stationId, songInfo);
                String saveHistoryUrl = "https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory";
                new SaveHistoryTask().execute(saveHistoryUrl, historyQuery);
            }
        });

        improveButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Sends the stations currently shown, after any
                                                 // search filter, under the "foryouselection" extra;
                                                 // selectedRadios is an ArrayList, so the cast to
                                                 // Serializable holds.
                                                 selectedRadios.clear();
                                                 for (RadioGroup radioGroup : visibleFavorites) {
                                                     Station favoriteStation = radioGroup.getFavoriteStation();
                                                     selectedRadios.add(favoriteStation);
                                                 }
                                                 Intent radioSelectionIntent = new Intent(getActivity(), RadioSelectionActivity.class);
                                                 Bundle extras = new Bundle();
                                                 extras.putSerializable("foryouselection", (Serializable) selectedRadios);
                                                 radioSelectionIntent.putExtras(extras);
                                                 startActivity(radioSelectionIntent);
                                             }
                                         }
        );

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);
        // The search menu item's action view provides the SearchView; the item is fetched too so
        // it can be collapsed when focus leaves.
        searchView.setQueryHint(getResources().getString(R.string.search));

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the search box loses focus it is collapsed and the query is cleared; false
                // means the empty query is not submitted.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {

                String serachText = text.toLowerCase(Locale.getDefault());
                // Refilters on every keystroke; returning false leaves SearchView's default
                // handling in place, and submitting adds nothing.
                filterRadios(serachText);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set radioList, so a long press on a row can open a context
        // menu.
        registerForContextMenu(radioList);
    }


    public void filterRadios(String charText) {

        charText = charText.toLowerCase(Locale.getDefault());
        // visibleFavorites is cleared and refilled in place, so it stays the same list object that
        // showRadios builds the adapter over.
        visibleFavorites.clear();

        // An empty query restores every loaded group; otherwise a case-insensitive substring match
        // on the station name decides, so "fm" keeps "Radio FM One" but drops "Jazz 24".
        if (charText.length() == 0) {
            visibleFavorites.addAll(allFavorites);
        } else {
            for (RadioGroup radioGroup : allFavorites) {
                if (radioGroup.getFavoriteStation().getRadioName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    visibleFavorites.add(radioGroup);
                }
            }
        }
        showRadios();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent serviceIntent = new Intent(getActivity(),
                RadiophonyService.class);


    }

    /**
     * Reads selectedRadios, which the click handler must rebuild first; the result is also stored
     * in selectedRadio for getStreamAt.
     */
    public Station getRadioAt(int position) {

        selectedRadio = selectedRadios.get(position);

        return selectedRadio;
    }

    /**
     * Returns the program at position for the station last chosen by getRadioAt, or null when that
     * station has no programs.
     */
    public Episode getStreamAt(int position) {


        streams = selectedRadio.getPrograms();
        stream = null;

        if (streams != null && !streams.isEmpty()) {
            stream = streams.get(position);
        }

        return stream;
    }

    public void showRadios() {

        // Both branches need a live activity; when there is nothing to show, including a filter
        // that matches no station, the old adapter is refreshed and a server_late toast is shown.
        if ((visibleFavorites != null && !visibleFavorites.isEmpty()) && getActivity() != null) {

            adapter = new StationManageAdapter(getActivity(), R.layout.lsv_item_list_radio, visibleFavorites);
            radioList.setAdapter(adapter);
        } else if (getActivity() != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(getActivity(), getString(R.string.server_late), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a form-encoded body with three fields, each name and value URL-encoded as UTF-8, so
     * spaces in the song text become +.
     */
    private String buildSaveHistoryQuery(String user_id, String radio_id, String song_id) {

        String query = null;

        try {
            query = URLEncoder.encode("user_id", "UTF-8") + "="
                    + URLEncoder.encode(user_id, "UTF-8");
            query += "&" + URLEncoder.encode("station_id", "UTF-8") + "="
                    + URLEncoder.encode(radio_id, "UTF-8");
            query += "&" + URLEncoder.encode("songID", "UTF-8") + "="
                    + URLEncoder.encode(song_id, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return query;
    }

    /**
     * Gives a single field body, user_id followed by the encoded id.
     */
    private String buildUserQuery(String user_id) {

        String query = null;

        try {
            query = URLEncoder.encode("user_id", "UTF-8") + "="
                    + URLEncoder.encode(user_id, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return query;
    }


    /**
     * Loads the user's stations: posts params[1] to params[0] off the main thread, then adds the
     * parsed groups to the lists and builds the adapter on the main thread.
     */
    private class FetchRadiosTask extends AsyncTask<String, Void, String> {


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
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);

            // A null or empty reply is reported as having no connection.
            if (result != null && result.length() != 0) {

                try {
                    JSONObject mainObject = new JSONObject(result);
                    String loginStatus = mainObject.getString("Status");

                    // Only an "OK" status with a non-empty array changes the list; any other
                    // status, or an empty array, leaves it unchanged without a message.
                    if (loginStatus.equals("OK")) {

                        JSONArray jsArray = mainObject.getJSONArray("Json");
                        if (jsArray.length() != 0) {

                            // Groups are added to visibleFavorites without clearing it first and
                            // then copied to allFavorites; this task is started only from
                            // onCreateView.
                            for (int x = 0; x < jsArray.length(); x++) {

                                JSONObject JReturn = jsArray.getJSONObject(x);

                                Station station = new Station();
                                station.setRadioType(JReturn
                                        .getString("radio_type"));
                                station.setRadioImage(JReturn
                                        .getString("radio_image"));
                                station.setRadioName(JReturn
                                        .getString("radio_name"));
                                station.setStreamUrl(JReturn
                                        .getString("radio_url"));
                                station.setStationId(JReturn
                                        .getString("station_id"));
                                // Every station is marked "Online" and also carries a category
                                // name, which the history rows do not have.
                                station.setConnectionType("Online");
                                station.setCategoryName(JReturn
                                        .getString("category_name"));

                                RadioGroup radioGroup = new RadioGroup();
                                radioGroup.setFavoriteStation(station);

                                // The row's user_id becomes the group description and its
                                // station_id the subtitle.
                                radioGroup.setGroupDescription(JReturn.getString("user_id"));
                                radioGroup.setGroupSubtitle(JReturn.getString("station_id"));

                                visibleFavorites.add(radioGroup);
                            }

                            allFavorites.addAll(visibleFavorites);
                            showRadios();
                        }
                    }

                } catch (JSONException e) {
                    // On a parse error nothing is copied to allFavorites and no adapter is built,
                    // though rows read before the bad one stay in visibleFavorites.
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Reports a started playback to the history endpoint; the progress bar is shown while the
     * request is in flight.
     */
    private class SaveHistoryTask extends AsyncTask<String, Void, String> {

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
            if (getActivity() == null) {
                return;
            }
            // The progress bar is hidden only when the fragment still has an activity when the
            // reply arrives.
            progressBar.setVisibility(View.INVISIBLE);

            if (result != null && result.length() != 0) {

                try {
                    JSONObject mainObject = new JSONObject(result);
                    String loginStatus = mainObject.getString("Status");

                    if (loginStatus.equals("OK")) {

                        JSONArray jsArray = mainObject.getJSONArray("Json");

                        for (int x = 0; x < jsArray.length(); x++) {

                            JSONObject JReturn = jsArray.getJSONObject(x);

                            RadioSearch recentSearch = new RadioSearch();

                            recentSearch.setFilter(JReturn.getString("user_id"));
                            recentSearch.setQuery(JReturn.getString("station_id"));
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null or empty reply gives the same no-connection toast as the station load.
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
