/*
 * Lists live radio stations in the Classic Rock category, filters them by name from the action-bar
 * search, and plays the one the user taps. On creation it requests an interstitial ad, binds the
 * views and starts LoadClassicRockTask. That task's result fills allRadios, the unfiltered copy,
 * and radios, the rows on screen. On each query change, filterRadios rebuilds radios from
 * allRadios and populateList rebinds it. Tapping a row toggles playback through RadiophonyService
 * and posts a history entry with SaveHistoryTask; getRadioAt must be called before getSongAt.
 */
package app.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.radio.adapter.FilterableStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioParser;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassicRockFragment extends Fragment {
    ListView listView;
    Button backButton;
    TextView emptyText;
    /**
     * Full result of the last load; filtering reads from it and never changes it.
     */
    List<Station> allRadios;
    /**
     * Rows currently shown, either all stations or the filtered subset; click positions index into
     * this list.
     */
    List<Station> radios;
    FilterableStationAdapter radioAdapter;
    ProgressBar progressBar;
    Station selectedRadio;
    Episode selectedSong;
    List<Episode> songs;
    PreferenceStore userSession;
    /**
     * Stays null until bindViews runs, so the listeners below depend on bindViews coming first.
     */
    SwipeRefreshLayout swipeRefresh = null;
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liveradio_classicrock, container, false);
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).getSupportActionBar().show();
        userSession = new PreferenceStore(getActivity());
        loadAd();
        // Shows the ad only if it has already finished loading by this point; otherwise nothing is
        // shown.
        showAdIfLoaded();
        // Must run before the listener setup below, which dereferences swipeRefresh, listView and
        // backButton.
        bindViews(view);

        radios = new ArrayList<>();
        allRadios = new ArrayList<>();
        // The request asks for all live radios; the category is chosen later in the parser call.
        if (HttpUtils.isNetworkConnected(getActivity())) {
            new LoadClassicRockTask().execute("https://radio-api.example/webservice/public/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        // implementing refresh listener
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull only shows the refresh spinner, which is cleared 3000 ms later;
                        // no reload is started here.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        }, 3000);
                    }
                }
        );

        // listview on scroll listener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // swipe refresh is enabled only when the list has views
                // and the top of its first item is displayed.
                boolean enable = false;
                // Example: with row 0 scrolled so its top is at -40, topOfFirstItemVisible is
                // false and pull-to-refresh is disabled, so an upward swipe scrolls the list
                // instead. An empty list also leaves refresh disabled.
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Because radios holds the filtered rows, a tap after filtering maps to the
                // station actually displayed.
                selectedRadio = radios.get(position);
                String radioName = selectedRadio.getRadioName();

                // Stations are matched by name; stopping the playing one sets playSource to "1",
                // and starting one sets it to "0".
                if (RadiophonyService.getInstance().isPlaying()) {
                    if (radioName.equals(RadiophonyService.getStation().getRadioName())) {
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";
                    } else {
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        // getRadioAt must come first because it sets selectedRadio, which
                        // getSongAt reads; song is null for a station without programs.
                        final Station station = getRadioAt(position);
                        Episode song = getSongAt(0);
                        RadiophonyService.configure(getActivity(), station, song, 1);
                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                        AppState.playSource = "0";
                        String station_id = selectedRadio.getStationId();
                        String user_id = userSession.getUsername();
                        String request = "https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory";
                        String params = buildHistoryParams(user_id, station_id, "no songinfo");
                        new SaveHistoryTask().execute(request, params);
                    }
                } else {
                    final Station station = getRadioAt(position);
                    Episode song = getSongAt(0);
                    RadiophonyService.configure(getActivity(), station, song, 1);
                    ((MainActivity) getActivity()).setRadioServiceRunning(true);
                    AppState.playSource = "0";
                    String station_id = selectedRadio.getStationId();
                    String user_id = userSession.getUsername();
                    String request = "https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory";
                    String params = buildHistoryParams(user_id, station_id, "no songinfo");
                    new SaveHistoryTask().execute(request, params);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with LiveRadioFragment without adding a back-stack entry.
                LiveRadioFragment fragment = new LiveRadioFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setQueryHint(getResources().getString(R.string.search));

        // collapse when focus is lost
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When focus is lost the search collapses, and clearing the query fires
                // onQueryTextChange with "", so the full list is restored.
                if (!b) {
                    // Empty query
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                newText = newText.toLowerCase(Locale.getDefault());
                filterRadios(newText);
                // Returning false leaves SearchView's default handling in place; filtering happens
                // live on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // Returning true marks the submit as handled, so a submit adds nothing beyond the
                // live filter.
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(listView);
    }

    /**
     * Case-insensitive substring match on the station name; for example "rock" matches "Classic
     * ROCK FM", and an empty query restores every station from allRadios.
     */
    public void filterRadios(String query) {
        query = query.toLowerCase(Locale.getDefault());
        // radios is cleared in place, and it is the list the current adapter holds, so the old
        // adapter sees the emptied list when populateList notifies it.
        radios.clear();
        if (query.length() == 0) {
            radios.addAll(allRadios);
        } else {
            for (Station radio : allRadios) {
                if (radio.getRadioName().toLowerCase(Locale.getDefault()).contains(query)) {
                    radios.add(radio);
                }
            }
        }
        populateList();
    }

    private void bindViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        listView = view.findViewById(R.id.list_radio);
        progressBar = view.findViewById(R.id.progressBar);
        backButton = view.findViewById(R.id.img_back);
        emptyText = view.findViewById(R.id.textview);
    }

    /**
     * Only a non-empty list gets a new adapter; otherwise the empty view is attached and the old
     * adapter is left in place, told that its list was emptied.
     */
    private void populateList() {
        if (getActivity() == null) {
            return;
        }
        // Each non-empty result gets a fresh adapter built on radios.
        if (radios != null && !radios.isEmpty()) {
            radioAdapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, radios);
            listView.setAdapter(radioAdapter);
        } else {
            listView.setEmptyView(emptyText);
            if (radioAdapter != null) {
                radioAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Produces the same form-encoded body as in the city list, for example
     * "user_id=a+b&station_id=7&songID=no+songinfo".
     */
    private String buildHistoryParams(String user_id, String station_id, String songInfo) {
        String params = null;
        try {
            params = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
            params += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(station_id, "UTF-8");
            params += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(songInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Also stores the station in selectedRadio, which getSongAt and the click handler read
     * afterwards.
     */
    public Station getRadioAt(int position) {
        selectedRadio = radios.get(position);
        return selectedRadio;
    }

    /**
     * When the station has no programs, null is returned.
     */
    public Episode getSongAt(int position) {
        // Only absence is guarded; a non-empty program list still needs position below its size.
        songs = selectedRadio.getPrograms();
        selectedSong = null;
        if (songs != null && !songs.isEmpty()) {
            selectedSong = songs.get(position);
        }
        return selectedSong;
    }

    private class SaveHistoryTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            // uri[0] is the history endpoint and uri[1] the encoded body, in the order given to
            // execute.
            String response = HttpUtils.postData(uri[0], uri[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A detached fragment has no activity, and getString would throw, so the result is
            // ignored.
            if (getActivity() == null) {
                return;
            }
            if (result == null || result.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    // Only a "Status" of "OK" leads to reading "Json"; any JSONException is
                    // printed, not shown to the user.
                    if (status.equals("OK")) {
                        JSONArray json = jsonObject.getJSONArray("Json");
                        for (int i = 0; i < json.length(); i++) {
                            jsonObject = json.getJSONObject(i);
                            RadioSearch searchRadio = new RadioSearch();
                            searchRadio.setFilter(jsonObject.getString("user_id"));
                            searchRadio.setQuery(jsonObject.getString("station_id"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class LoadClassicRockTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible for the whole fetch, and onPostExecute hides it before
            // checking the result.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... uri) {
            String response = HttpUtils.fetchUrl(uri[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            if (result == null || result.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                RadioParser parser = new RadioParser();
                // The category name "Classic Rock" is passed to the parser, and radios now points
                // to the list the parser returns.
                radios = parser.parseLiveRadiosByCategory(result, "Classic Rock");
                // allRadios holds the same station references, so later in-place clearing of
                // radios by filterRadios loses no stations.
                allRadios.addAll(radios);
                populateList();
            }
        }
    }

    private void loadAd() {
        // loadAd starts an asynchronous request; isLoaded becomes true only after it completes.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    private void showAdIfLoaded() {
        // show is called only on a loaded ad; otherwise the ad is skipped without error.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
