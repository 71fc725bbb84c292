/*
 * Shows the stored user's recent listening history as a list that can be searched, and plays or
 * stops a station when a row is tapped. onCreateView binds the views and builds a form-encoded
 * query from the stored username with a limit of 5. It then runs LoadHistoryTask, which posts the
 * query to the history endpoint and turns the JSON reply into RadioSearch entries. Parsed entries
 * fill both allHistory, the full set, and historyEntries, the list the adapter shows; the search
 * box rebuilds historyEntries from allHistory. A tap finds the station by its position in
 * historyEntries, then either stops that station or switches RadiophonyService to it.
 */
package app.home;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.radio.adapter.HistoryAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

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

public class ListeningHistoryFragment extends Fragment {

    ListView radioList;
    /**
     * historyEntries is the list the adapter displays and is rebuilt in place when filtering;
     * allHistory keeps every entry from the last load so that clearing the search can restore
     * them.
     */
    List<RadioSearch> historyEntries, allHistory;
    /**
     * selectedEntry and selectedRadio are written by a row tap and by getRadioAt, and getStreamAt
     * reads selectedRadio, so these fields carry state from one call to the next.
     */
    RadioSearch selectedEntry;
    SwipeRefreshLayout swipeRefresh = null;
    PreferenceStore userStore;
    Station selectedRadio;
    HistoryAdapter historyAdapter;
    List<Episode> streams;
    Episode stream;
    ProgressBar progressBar;
    TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_listeninghistory, container, false);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).getSupportActionBar().show();

        userStore = new PreferenceStore(getActivity());

        // Has to run before the listeners below are attached, because they dereference
        // swipeRefresh and radioList.
        bindViews(view);

        historyEntries = new ArrayList<RadioSearch>();
        allHistory = new ArrayList<RadioSearch>();

        String user_id = userStore.getUsername();
        String limit = "5";
        // For a username such as "ann lee" this gives user_id=ann+lee&latest=5; it is final so the
        // refresh callback can send the same body again.
        final String queryHistory = buildHistoryQuery(user_id,limit);

        // Without a connection only a toast is shown and the list stays empty until a
        // pull-to-refresh, which re-sends the request without this check.
        if (HttpUtils.isNetworkConnected(getActivity())) {
            new LoadHistoryTask().execute("https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=latest", queryHistory);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the main thread, so after 3000 ms the spinner is
                // hidden and the same request is sent again there; the task's own progress bar
                // then covers the load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);

                        new LoadHistoryTask().execute("https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=latest", queryHistory);

                    }
                }, 3000);
            }
        });

        radioList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Pull-to-refresh is enabled only while the first row sits exactly at the top, so
                // a downward swipe in the middle of the list scrolls it instead of reloading; with
                // no rows at all it stays disabled.
                boolean enable = false;
                if (radioList != null && radioList.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = radioList.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = radioList.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefresh.setEnabled(enable);
            }
        });

        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes historyEntries, which matches the rows on screen because
                // showHistory builds the adapter over that same list.
                selectedEntry = historyEntries.get(position);

                selectedRadio = selectedEntry.getSearchStation();

                String station = selectedRadio.getRadioName();

                // Tapping the station that is already playing works as a stop toggle: the service
                // is stopped, playSource becomes "1" and the method returns before anything new
                // starts. Stations are compared by name only.
                if (RadiophonyService.getInstance().isPlaying()) {
                    RadiophonyService.getInstance();
                    if (station.equals(RadiophonyService.getStation().getRadioName())) {

                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";
                        return;
                    }

                    ((MainActivity) getActivity()).setRadioServiceRunning(false);
                }

                // getRadioAt must run first, because getStreamAt reads the selectedRadio it sets;
                // index 0 is the station's first program, or null when it has none.
                Station selectedStation = getRadioAt(position);
                Episode selectedStream = getStreamAt(0);

                RadiophonyService.configure(getActivity(), selectedStation, selectedStream,
                        1);

                ((MainActivity) getActivity()).setRadioServiceRunning(true);
                AppState.playSource = "0";

            }
        });

        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_listening_history, menu);
        // The SearchView is the action view of the search menu item; the item itself is fetched
        // too, so it can be collapsed when focus leaves.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.searchListeningHistory));
        final MenuItem searchItem = menu.findItem(R.id.searchListeningHistory);
        searchItem.setVisible(true);

        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the search box loses focus the action view is collapsed and the query is
                // cleared; false means the empty query is not submitted.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        // Search Listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextChange(String text) {
                // The list is refiltered on every keystroke; returning false leaves SearchView's
                // default handling in place.
                String serachText = text.toLowerCase(Locale.getDefault());
                filterHistory(serachText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, since the list already matches the typed text; true
                // marks the event as handled.
                return true;
            }

        });
    }


    public void filterHistory(String text) {

        text = text.toLowerCase(Locale.getDefault());
        // historyEntries is cleared and refilled in place, so it remains the same list object the
        // current adapter holds.
        historyEntries.clear();

        // An empty query restores every loaded entry; otherwise entries are kept by a
        // case-insensitive substring match on the station name, so "jazz" keeps "Smooth Jazz FM"
        // but drops "Rock 101".
        if (text.length() == 0) {
            historyEntries.addAll(allHistory);
        } else {
            for (RadioSearch entry : allHistory) {
                if (entry.getSearchStation().getRadioName().toLowerCase(Locale.getDefault())
                        .contains(text)) {
                    historyEntries.add(entry);
                }
            }
        }
        showHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent serviceIntent = new Intent(getActivity(),
                RadiophonyService.class);
    }

    /**
     * Reads historyEntries, so position must be a row of the list as currently filtered; it also
     * stores the entry and its station in selectedEntry and selectedRadio.
     */
    public Station getRadioAt(int position) {

        selectedEntry = historyEntries.get(position);
        selectedRadio = selectedEntry.getSearchStation();
        return selectedRadio;
    }

    /**
     * Returns the program at position for the station last chosen by getRadioAt, or null when that
     * station has no programs; selectedRadio must be set before this is called.
     */
    public Episode getStreamAt(int position) {

        streams = selectedRadio.getPrograms();
        stream = null;

        if (streams != null && !streams.isEmpty()) {
            stream = streams.get(position);
        }

        return stream;
    }

    /**
     * With entries present, a new adapter replaces the old one. With none, the old adapter is told
     * that its list is now empty and the empty view is assigned.
     */
    public void showHistory() {
        // Replies can arrive after the fragment has left its activity, and without one there is no
        // context to build the adapter with.
        if (getActivity() == null) {
            return;
        }

        // A new adapter is built over historyEntries every time there are rows, so the rows on
        // screen always follow that list's current contents.
        if (historyEntries != null && !historyEntries.isEmpty()) {
            historyAdapter = new HistoryAdapter(getActivity(),
                    R.layout.fragment_listening_history_list_radio,
                    historyEntries);

            radioList.setAdapter(historyAdapter);

        } else {
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
            radioList.setEmptyView(emptyView);
        }
    }

    private void bindViews(View view) {
        // Looks the views up in the inflated layout; the three colours cycle in the refresh
        // spinner.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
                R.color.blue);

        radioList = (ListView) view.findViewById(R.id.list_radio);
        emptyView = (TextView) view.findViewById(R.id.empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    /**
     * Posts params[1] as the request body to the URL in params[0] on a background thread, then
     * parses the reply and updates the list on the main thread.
     */
    private class LoadHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the progress bar is visible while it
            // is in flight.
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

            // A null or empty reply is reported the same way as having no connection.
            if (result != null && result.length() != 0) {

                try {
                    JSONObject mainObject = new JSONObject(result);
                    // The reply is expected as an object with a "Status" string and a "Json"
                    // array; any status other than "OK" is shown as a toast and the lists are not
                    // cleared.
                    String loginStatus = mainObject.getString("Status");

                    if (loginStatus.equals("OK")) {
                        // Both lists are emptied before filling, so a refresh replaces the earlier
                        // entries rather than adding to them.
                        historyEntries.clear();
                        allHistory.clear();

                        JSONArray jsArray = mainObject.getJSONArray("Json");

                        for (int x = 0; x < jsArray.length(); x++) {

                            JSONObject JReturn = jsArray.getJSONObject(x);

                            // Each row becomes a Station marked as "Online" and wrapped in a
                            // RadioSearch; a missing key throws JSONException, which stops the
                            // loop at that row.
                            Station station = new Station();

                            station.setStationId(JReturn
                                    .getString("station_id"));
                            station.setRadioType(JReturn
                                    .getString("radio_type"));
                            station.setRadioImage(JReturn
                                    .getString("radio_image"));
                            station.setRadioName(JReturn
                                    .getString("radio_name"));
                            station.setStreamUrl(JReturn
                                    .getString("radio_url"));
                            station.setConnectionType("Online");

                            RadioSearch recentSearch = new RadioSearch();

                            recentSearch.setSearchStation(station);
                            // The RadioSearch stores the row's user_id as its filter and its
                            // station_id as its query.
                            recentSearch.setFilter(JReturn.getString("user_id"));
                            recentSearch.setQuery(JReturn.getString("station_id"));
                            historyEntries.add(recentSearch);
                        }

                    } else {
                        Toast.makeText(getActivity(), loginStatus.toString(), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (JSONException e) {
                    // On a parse error the entries read before the bad row stay in historyEntries
                    // and are still copied and shown below.
                    e.printStackTrace();
                }

                // Runs after the try so that allHistory holds what historyEntries now contains;
                // later filtering rebuilds historyEntries from this copy.
                allHistory.addAll(historyEntries);
                showHistory();

            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Builds a form-encoded body in which names and values are URL-encoded as UTF-8, so a space
     * becomes + and & becomes %26, keeping the two fields apart.
     */
    private String buildHistoryQuery(String user_id, String limit) {

        String query = null;

        try {
            query = URLEncoder.encode("user_id", "UTF-8") + "="
                    + URLEncoder.encode(user_id, "UTF-8");
            query += "&" + URLEncoder.encode("latest", "UTF-8") + "="
                    + URLEncoder.encode(limit, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }

        return query;
    }

}
