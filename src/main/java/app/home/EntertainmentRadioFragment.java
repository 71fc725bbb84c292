/*
 * Lists the live radio stations of the Entertainment category, lets the user narrow them with a
 * search box, and starts or stops playback when a station is tapped. onCreateView binds the views
 * and starts RadioListTask, whose result is parsed, copied into allStations and drawn by
 * showStations. Search text goes through filterStations, which rebuilds displayedStations from
 * allStations. A tap indexes displayedStations, sets selectedStation through getStation, takes the
 * first episode through getSong, configures RadiophonyService and posts a history entry with
 * HistorySaveTask.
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

public class EntertainmentRadioFragment extends Fragment {
    ListView radioList;
    TextView emptyView;
    ProgressBar progressBar;
    SwipeRefreshLayout refreshLayout = null;
    private InterstitialAd mInterstitialAd;
    /**
     * The list the adapter is built from; click positions index into it, so it must stay in step
     * with what the ListView shows.
     */
    List<Station> displayedStations;
    FilterableStationAdapter radioAdapter;
    List<Episode> songs;
    /**
     * Set by the click handler and by getStation; getSong reads it, so it must be set before
     * getSong is called.
     */
    Station selectedStation;
    Episode selectedSong;
    Button backButton;
    /**
     * Unfiltered stations from the last load; filterStations always starts from this list and
     * never changes it.
     */
    List<Station> allStations;
    PreferenceStore userSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_liveradio_entertainment, container, false);
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).getSupportActionBar().show();

        userSession = new PreferenceStore(getActivity());
        bindViews(rootView);
        loadInterstitialAd();
        showInterstitialAd();

        displayedStations = new ArrayList<>();
        allStations = new ArrayList<>();

        // Without a connection only a toast is shown; no request is made, so the list stays empty
        // until the fragment is created again.
        if (HttpUtils.isNetworkConnected(getActivity())) {
            new RadioListTask().execute("https://radio-service.example/webservice/public/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
        } else {

            Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();

        }
        // A pull only shows the spinner and hides it after 3000 ms; no data is fetched here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        radioList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only at the very top of the list, so a downward drag
                // in the middle scrolls the list instead. For example, first visible position 0
                // with a top of 0 enables it, while a top of -12 after a small scroll disables it.
                // An empty list has no children and keeps it disabled.
                boolean enable = false;
                if (radioList != null && radioList.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = radioList.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = radioList.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });
        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // After a search, i is a position in the filtered list, not in allStations.
                selectedStation = displayedStations.get(i);
                //set now playing
                String radioName = selectedStation.getRadioName();
                // A tap on the station that is already playing stops it and sets playSource to
                // "1". A tap on any other station stops the current one and switches to the new
                // station.
                if (RadiophonyService.getInstance().isPlaying()) {
                    if (radioName.equals(RadiophonyService.getStation().getRadioName())) {
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";
                    } else {
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        // getStation must run before getSong, because getSong reads the episodes
                        // of selectedStation. The episode may be null when the station has no
                        // programs.
                        Station station = getStation(i);
                        Episode episode = getSong(0);
                        RadiophonyService.configure(getActivity(), station, episode, 1);
                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                        AppState.playSource = "0";
                        String station_id = selectedStation.getStationId();
                        String user_id = userSession.getUsername();
                        // No episode is tracked for live radio, so the history entry always
                        // carries this fixed text as songID.
                        String songinfo = "no songinfo";
                        String params = buildHistoryParams(user_id, station_id, songinfo);
                        new HistorySaveTask().execute("https://radio-service.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory", params);
                    }
                } else {
                    Station station = getStation(i);
                    Episode episode = getSong(0);
                    RadiophonyService.configure(getActivity(), station, episode, 1);
                    ((MainActivity) getActivity()).setRadioServiceRunning(true);
                    AppState.playSource = "0";
                    String station_id = selectedStation.getStationId();
                    String user_id = userSession.getUsername();
                    String songinfo = "no songinfo";
                    String params = buildHistoryParams(user_id, station_id, songinfo);
                    new HistorySaveTask().execute("https://radio-service.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory", params);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment in frame_container without adding to the back stack, so
                // system Back does not return here.
                LiveRadioFragment frag = new LiveRadioFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, frag);
                transaction.commit();
            }
        });

        return rootView;
    }

    private class RadioListTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... url) {
            return HttpUtils.fetchUrl(url[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The response can arrive after the fragment has been detached. Returning early avoids
            // calling getString and touching views without an activity.
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            if (response == null || response.length()==0){
                Toast.makeText(getActivity(),getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
            }else {
                app.radio.model.RadioParser radioParser = new app.radio.model.RadioParser();
                // Only stations of the "Entertainment" category are kept. The field now points to
                // the new list returned by the parser.
                displayedStations = radioParser.parseLiveRadiosByCategory(response,"Entertainment");
                // allStations is a separate list, so later clearing of displayedStations during a
                // search does not lose the full set.
                allStations.addAll(displayedStations);
                showStations();
            }

        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body, for example user_id "a b", station_id "7"
     * and songID "no songinfo" give "user_id=a+b&station_id=7&songID=no+songinfo". UTF-8 is always
     * supported, so the catch branch, which would return null, is not reached in practice.
     */
    private String buildHistoryParams(String user_id, String station_id, String songinfo) {
        String params = null;
        try {
            params = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
            params += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(station_id, "UTF-8");
            params += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(songinfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        // The search item's action view is the SearchView that receives the listeners below.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the search collapses and the query is cleared. The empty text
                // reaches onQueryTextChange, so filterStations shows the full list again.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit, because filtering already happens on every
                // keystroke.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String text = newText.toLowerCase(Locale.getDefault());
                filterStations(text);

                return false;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerForContextMenu(radioList);

    }

    /**
     * The filter is a case-insensitive substring match on the station name, so the query "FM"
     * matches "Comedy FM". An empty query restores every station. displayedStations is cleared in
     * place before it is refilled.
     */
    public void filterStations(String query) {
        query = query.toLowerCase(Locale.getDefault());
        displayedStations.clear();
        if (query.length() == 0) {
            displayedStations.addAll(allStations);
        } else {
            for (Station station : allStations) {
                if (station.getRadioName().toLowerCase(Locale.getDefault()).contains(query)) {
                    displayedStations.add(station);
                }
            }
        }
        showStations();
    }

    private void bindViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The three colors cycle in the refresh spinner.
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        radioList = (ListView) rootView.findViewById(R.id.list_radio);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        backButton = (Button) rootView.findViewById(R.id.img_back);
        emptyView = (TextView) rootView.findViewById(R.id.textview);

    }


    private class HistorySaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... url) {
            // url[0] is the endpoint and url[1] is the encoded form body from buildHistoryParams.
            return HttpUtils.postData(url[0], url[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (getActivity() == null) {
                return;
            }

            // An empty or null reply is treated as a connection failure.
            if (response == null || response.length() == 0) {


                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // A reply without "Status", or with "Status" equal to "OK" but without a
                    // "Json" array, throws JSONException. The exception is only logged.
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("Status").equals("OK")) {
                        JSONArray history = jObj.getJSONArray("Json");
                        for (int i = 0; i < history.length(); i++) {
                            JSONObject entry = history.getJSONObject(i);
                            RadioSearch radioSearch = new RadioSearch();
                            radioSearch.setFilter(entry.getString("user_id"));
                            radioSearch.setQuery(entry.getString("station_id"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadInterstitialAd() {
        // Each call creates a new ad object and starts a request using the unit id from resources.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder()
                .build());
    }

    private void showInterstitialAd() {
        // The ad is shown only if loading has already finished; otherwise nothing is shown on this
        // call.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * A new adapter is built on each non-empty call. When the list is empty, the empty view is
     * attached and the current adapter is kept, told that its list was emptied.
     */
    private void showStations() {
        // showStations is reached from the async callback and from filtering, so it checks again
        // that the fragment is attached.
        if (getActivity() == null) {
            return;
        }
        if (displayedStations == null || displayedStations.isEmpty()) {
            radioList.setEmptyView(emptyView);
            if (radioAdapter != null) {
                radioAdapter.notifyDataSetChanged();
            }
        } else {
            radioAdapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, displayedStations);
            radioList.setAdapter(radioAdapter);
        }
    }

    /**
     * Besides returning the station, this records it in selectedStation, which getSong relies on.
     */
    public Station getStation(int position) {
        selectedStation = displayedStations.get(position);
        return selectedStation;
    }

    /**
     * When the station has no episodes, null is returned.
     */
    public Episode getSong(int position) {
        // Uses the programs of selectedStation; a null or empty list leaves selectedSong null.
        songs = selectedStation.getPrograms();
        selectedSong = null;
        if (songs != null && !songs.isEmpty()) {
            selectedSong = songs.get(position);
        }
        return selectedSong;
    }
}
