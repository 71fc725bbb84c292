/*
 * Shows a searchable list of artist radio stations fetched once from a remote top-ten endpoint,
 * and lets a tap start, switch or stop playback through the radio service. onCreateView binds the
 * views, starts FetchArtistsTask when the network is up, and wires the refresh, scroll and click
 * listeners. The task's result fills both artists, the shown list, and allArtists, the unfiltered
 * copy. Search text from the options menu goes through filterByName into artists and then
 * refreshList. A tap picks the station with getArtist, then its first program with getProgram,
 * configures the service, and posts a listening-history record through SaveHistoryTask.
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

import app.radio.adapter.StationLabelAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioParser;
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

public class ArtistRadioFragment extends Fragment {

    ListView listView;
    StationLabelAdapter adapter;
    /**
     * artists is the list the adapter shows, and filterByName rebuilds it in place; allArtists
     * below keeps every parsed station so that an empty query can restore the full list.
     */
    List<Station> artists;
    List<Station> allArtists;
    Episode selectedProgram;
    Activity activity;
    /**
     * Set by getArtist and read by getProgram, so a station must be picked before its program is
     * asked for.
     */
    Station selectedRadio;
    List<Episode> programs;
    ProgressBar progressBar;
    PreferenceStore userSession;
    SwipeRefreshLayout swipeRefreshLayout = null;
    TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_artistradio, container,
                false);

        ((MainActivity) getActivity()).getSupportActionBar().show();

        userSession = new PreferenceStore(getActivity());

        setHasOptionsMenu(true);
        // bindViews must run before the listeners below, because they use swipeRefreshLayout and
        // listView.
        bindViews(root);

        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("stationid")) {
                ArrayList<String> ids = (ArrayList<String>) intent
                        .getExtras().getSerializable("stationid");
            }
        }
        // Both lists exist before the fetch so that filterByName and the task's addAll never meet
        // null; the task later replaces artists with the parsed list.
        artists = new ArrayList<Station>();
        allArtists = new ArrayList<Station>();
        // Without a connection no task runs and the lists stay empty; nothing else in this class
        // starts the fetch.
        if (HttpUtils.isNetworkConnected(getActivity())) {
            new FetchArtistsTask()
                    .execute(new String[] {"https://radio-api.example/webservice/public/rest-api/radioapi.php?actionType=topten&latest=10"});
        }
        else {
            Toast.makeText(getActivity(),
                    getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                    .show();
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh gesture only clears the spinner after 3000 ms; no data is
                // fetched again here.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is enabled only when the list sits fully at the top, so dragging down
                // inside a scrolled list scrolls it instead. If the first position is 0 but its
                // top is at -12 px, refresh stays disabled, and an empty list with no children
                // also leaves it disabled.
                boolean enable = false;
                if(listView != null && listView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });

        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes artists, the filtered list, so a tap after a search
                        // picks from the narrowed stations.
                        selectedRadio = artists.get(position);
                        String radioName = selectedRadio.getRadioName();

                        // While playing, a tap on the station already on air stops it (running
                        // flag false, playSource "1"), and a tap on any other station stops the
                        // current one and starts the new one. Stations are compared by radio name,
                        // so two stations with the same name count as the same one.
                        if (RadiophonyService.getInstance().isPlaying()) {
                            if (radioName.equals(RadiophonyService.getInstance().getStation().getRadioName())) {
                                ((MainActivity)getActivity()).setRadioServiceRunning(false);
                                AppState.playSource = "1";
                            }
                            else {
                                ((MainActivity)getActivity()).setRadioServiceRunning(false);

                                // getArtist must run before getProgram, because getProgram reads its
                                // programs from selectedRadio.
                                Station artist = getArtist(position);
                                Episode program = getProgram(0);
                                // program is null when the station has no programs and is passed
                                // on as is.
                                RadiophonyService.configure(getActivity(), artist, program, 1);
                                ((MainActivity)getActivity()).setRadioServiceRunning(true);
                                AppState.playSource = "0";

                                // The history body carries the user, the station and the fixed
                                // song id "noSong"; the task posts it to the save-history
                                // endpoint.
                                String station_id = selectedRadio.getStationId();
                                String user_id = userSession.getUsername();
                                String data = buildRequestBody(user_id, station_id, "noSong");
                                new SaveHistoryTask().execute(new String[] {"https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory", data});
                            }
                        }
                        else{
                            // Nothing is playing, so the station starts directly with the same
                            // steps as the switch path above.
                            Station artist = getArtist(position);
                            Episode program = getProgram(0);
                            RadiophonyService.configure(getActivity(), artist, program, 1);
                            ((MainActivity)getActivity()).setRadioServiceRunning(true);
                            AppState.playSource = "0";

                            String station_id = selectedRadio.getStationId();
                            String user_id = userSession.getUsername();
                            String data = buildRequestBody(user_id, station_id, "noSong");
                            new SaveHistoryTask().execute(new String[] {"https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory", data});
                        }
                    }
                });
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent radioIntent = new Intent(getActivity(),
                RadiophonyService.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView
                .setQueryHint(this.getResources().getString(R.string.search));
        // Losing focus collapses the search item and clears the query; through the text listener
        // below, the cleared text restores the full list.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Returning true marks the submit as handled; filtering already happens on each
                // change of the text.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                text = text.toLowerCase(Locale.getDefault());
                filterByName(text);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

    }

    /**
     * Builds a form-urlencoded body by encoding each key and value as UTF-8 and joining them with
     * = and &. For example, user "a b", station "7" and song "noSong" give
     * user_id=a+b&station_id=7&songID=noSong. If the encoding throws, the trace is printed and the
     * body built so far, or null, is returned.
     */
    private String buildRequestBody(String user_id, String station_id, String song_id) {
        String data = null;
        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
            data += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(station_id, "UTF-8");
            data += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(song_id, "UTF-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so listView is already bound here.
        registerForContextMenu(listView);
    }

    private void bindViews(View root) {
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner cycles through the three listed colors.
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        listView = (ListView) root.findViewById(R.id.list_radio);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        emptyView = (TextView) root.findViewById(R.id.empty);
    }

    /**
     * Rebuilds artists in place from allArtists, keeping the original order. Empty text copies
     * every station; otherwise only stations whose lower-cased name contains the text are kept, so
     * "rock" matches "Classic Rock FM" but not "Jazz". Because artists stays the same list object
     * the adapter holds, the empty branch of refreshList only has to notify that adapter.
     */
    public void filterByName(String text) {
        text = text.toLowerCase(Locale.getDefault());
        artists.clear();
        if (text.length() == 0) {
            artists.addAll(allArtists);
        } else {
            for (Station place : allArtists) {
                if (place.getRadioName().toLowerCase(Locale.getDefault()).contains(text)) {
                    artists.add(place);
                }
            }
        }
        refreshList();
    }

    /**
     * Also stores the station in selectedRadio, which getProgram depends on.
     */
    public Station getArtist(int position) {
        selectedRadio = artists.get(position);
        return selectedRadio;
    }

    /**
     * position indexes the station's own programs; callers take its first. If the station has no
     * programs, null is returned.
     */
    public Episode getProgram(int position) {
        programs = selectedRadio.getPrograms();
        // Reset first so that a station without programs does not keep the previous station's
        // program.
        selectedProgram = null;
        if(programs != null && !programs.isEmpty()) {
            selectedProgram = programs.get(position);
        }
        return selectedProgram;
    }

    /**
     * A new adapter is bound on every refresh. When the list is empty, the old adapter stays bound,
     * is told that its list was emptied, and a toast is shown.
     */
    public void refreshList() {
        // Results can arrive after the fragment has left its activity; with no activity there is
        // nothing to build an adapter or a toast with.
        if (getActivity() == null) {
            return;
        }
        // A search that matches nothing also lands in the else branch, so it shows the server_late
        // toast just like an empty fetch does.
        if(artists != null && !artists.isEmpty()) {
            adapter = new StationLabelAdapter(getActivity(),
                    R.layout.lsv_item_list_artist, artists);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
        }else{
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.server_late), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the body in strings[1] to the URL in strings[0] off the main thread. The reply is read
     * as JSON whose "Status" must be "OK" before its "Json" array is walked for user_id and
     * station_id. A parse error is only printed, and a null or empty reply shows the no-internet
     * toast.
     */
    private class SaveHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String data = HttpUtils.postData(strings[0], strings[1]);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skips all UI work once the fragment has been detached.
            if (getActivity() == null) {
                return;
            }

            if (result != null && (result.length() != 0)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("Status");
                    if(status.equals("OK")){
                        JSONArray jsonArray = obj.getJSONArray("Json");
                        for(int i = 0; i< jsonArray.length(); i++){
                            JSONObject Jobj = jsonArray.getJSONObject(i);
                            RadioSearch search = new RadioSearch();
                            search.setFilter(Jobj.getString("user_id"));
                            search.setQuery(Jobj.getString("station_id"));
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * onPreExecute shows the progress bar, doInBackground fetches the URL text, and onPostExecute
     * hides the bar, then either parses the stations or shows the no-internet toast.
     */
    private class FetchArtistsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String data = HttpUtils.fetchUrl(strings[0]);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Returns before touching the views if the fragment has been detached, so the progress
            // bar is left as it is.
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            if (result != null && (result.length() != 0)) {
                RadioParser parser = new RadioParser();
                // Only stations of type "artist_radio" are kept. allArtists is created empty in
                // onCreateView and filled only here, so it ends up holding exactly this parse.
                artists = parser.parseStationsByType(result, "artist_radio");
                allArtists.addAll(artists);
                refreshList();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
