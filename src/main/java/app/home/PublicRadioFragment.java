/*
 * Lists public live radio stations, plays one when it is tapped and records that play in the
 * listening history. onCreateView binds the views, loads and tries to show an interstitial ad and,
 * when online, starts RadiosTask. That task fetches every live radio, keeps the ones RadioParser
 * files under "Public Radio", stores them in radios and allRadios, and displays them through
 * showRadios. The search menu rebuilds radios from allRadios on each keystroke. A tap on a new
 * station goes through getRadioAt and getTrackAt, configures RadiophonyService, starts it through
 * MainActivity and posts a history entry with SaveHistoryTask. The back button replaces this
 * screen with LiveRadioFragment.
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

public class PublicRadioFragment extends Fragment {

    ListView listView;
    TextView emptyView;
    Button backButton;
    /**
     * Always wraps the radios list at the time showRadios built it.
     */
    FilterableStationAdapter radioAdapter;
    /**
     * radios is the shown and filtered list; allRadios holds every parsed public station and is
     * the source that filtering copies from.
     */
    List<Station> radios, allRadios;
    ProgressBar progressBar;
    /**
     * Set by getRadioAt, and read by getTrackAt and the history request after a tap.
     */
    Station selectedRadio;
    Episode selectedTrack;
    List<Episode> tracks;
    PreferenceStore userSession;
    SwipeRefreshLayout swipeRefresh = null;
    /**
     * Created and loaded in loadInterstitialAd, then shown by showInterstitialAd.
     */
    private InterstitialAd interstitialAd;

    /**
     * Builds the form body "user_id=<u>&station_id=<s>&songID=<songId>", encoding each key and
     * value as UTF-8. For example, "7", "42" and "no songinfo" give
     * "user_id=7&station_id=42&songID=no+songinfo". All three arguments must be non-null, since
     * URLEncoder.encode throws on null.
     */
    private String buildHistoryQuery(String userId, String stationId,
                                     String songId) {

        // Returned as null if encoding throws.
        String userQuery = null;

        try
        {

            userQuery = URLEncoder.encode("user_id", "UTF-8") + "="
                    + URLEncoder.encode(userId, "UTF-8");
            userQuery += "&" + URLEncoder.encode("station_id", "UTF-8") + "="
                    + URLEncoder.encode(stationId, "UTF-8");
            userQuery += "&" + URLEncoder.encode("songID", "UTF-8") + "="
                    + URLEncoder.encode(songId, "UTF-8");

        }

        catch (UnsupportedEncodingException e)
        {

            e.printStackTrace();

        }

        return userQuery;

    }

    private void bindViews(View view) {

        // The layout ids differ from the favourites screen, so this fragment needs its own layout.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        listView = (ListView) view.findViewById(R.id.list_radio);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        backButton = (Button) view.findViewById(R.id.img_back);
        // Shown by the ListView through setEmptyView when showRadios finds no radios.
        emptyView = (TextView) view.findViewById(R.id.textview);

    }

    private void loadInterstitialAd() {

        // The ad unit id comes from a string resource, so it can change without touching this
        // code.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    private void showRadios() {

        if (getActivity() == null) {
            return;
        }
        // A null or empty list shows emptyView, and an adapter on the emptied radios is told of the
        // change; otherwise a new adapter wraps radios on every call.
        if (radios == null || radios.isEmpty()) {

            if (radioAdapter != null) {
                radioAdapter.notifyDataSetChanged();
            }
            // Once set, the ListView shows emptyView whenever its adapter reports no items, and
            // hides the list.
            listView.setEmptyView(emptyView);

        } else {

            // A new adapter on each call keeps the ListView bound to the current radios list,
            // which RadiosTask replaces with a new list.
            radioAdapter = new FilterableStationAdapter(getActivity(),
                    R.layout.lsv_item_list_radio, radios);

            listView.setAdapter(radioAdapter);

        }

    }

    private void showInterstitialAd() {

        // Shows the ad only when loading has finished; otherwise the call does nothing.
        if (interstitialAd.isLoaded()) {

            interstitialAd.show();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_liveradio_publicradio, container, false);
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).getSupportActionBar().show();
        userSession = new PreferenceStore(getActivity());
        bindViews(rootView);
        // The ad is requested before the show attempt, since showInterstitialAd reads
        // interstitialAd and would fail on a null field.
        loadInterstitialAd();
        showInterstitialAd();

        if (HttpUtils.isNetworkConnected(getActivity()))

        {

            // The single parameter is the URL, which doInBackground fetches with
            // HttpUtils.fetchUrl.
            new PublicRadioFragment.RadiosTask()
                    .execute("https://api.example/webservice/public/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");

        }

        else

        {

            Toast.makeText(getActivity(), getString(R.string.no_internet_connection),

                    Toast.LENGTH_SHORT).show();

        }

        // The task's onPostExecute runs on the UI thread after onCreateView returns, so both lists
        // already exist when it uses them.
        radios = new ArrayList<>();
        allRadios = new ArrayList<>();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                              @Override
                                              public void onRefresh() {

                                                  // The Handler belongs to the UI thread, so the
                                                  // indicator is hidden there 3000 ms after a swipe.
                                                  // The swipe does not reload any data.
                                                  new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                          swipeRefresh.setRefreshing(false);

                                                      }

                                                  }, 3000);

                                              }
                                          }

        );

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is only enabled when row 0 is first and its top edge is at 0.
                // Any scroll offset, or an empty list, keeps it disabled.
                boolean enable = false;

                if (listView != null && listView.getChildCount() > 0) {

                    boolean firstItemVisible = listView
                            .getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0)
                            .getTop() == 0;

                    enable = firstItemVisible
                            && topOfFirstItemVisible;

                }

                swipeRefresh.setEnabled(enable);

            }

        }

        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int position, long id) {

                                                // position indexes the shown, possibly filtered,
                                                // radios list, the same list getRadioAt reads.
                                                selectedRadio = radios.get(position);
                                                String sel = selectedRadio.getRadioName();

                                                if (RadiophonyService.getInstance().isPlaying())

                                                {

                                                    // A different station is swapped in and logged to
                                                    // history; tapping the station already playing only
                                                    // stops it.
                                                    if (!sel.equals(RadiophonyService.getInstance()
                                                            .getStation().getRadioName())) {

                                                        ((MainActivity) getActivity()).setRadioServiceRunning(false);

                                                        // getRadioAt sets selectedRadio, which getTrackAt
                                                        // needs, so this order matters. The track is null
                                                        // when the station has no programs.
                                                        Station station = getRadioAt(position);
                                                        Episode track = getTrackAt(0);

                                                        RadiophonyService.configure(getActivity(), station, track, 1);
                                                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                                                        // "0" marks playback started from this list; "1"
                                                        // marks a tap that stopped it.
                                                        AppState.playSource = "0";

                                                        // save listening history
                                                        String stationId = selectedRadio.getStationId();
                                                        String userId = userSession.getUsername();
                                                        String songId = "no songinfo";
                                                        final String query = buildHistoryQuery(userId, stationId,songId);
                                                        // params[0] is the history URL and params[1] the
                                                        // form body built by buildHistoryQuery.
                                                        new PublicRadioFragment.SaveHistoryTask().execute(
                                                                "https://api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory", query);

                                                    }

                                                    else

                                                    {

                                                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                                                        // Stopping the playing station sends no history
                                                        // request.
                                                        AppState.playSource = "1";

                                                    }

                                                }

                                                else

                                                {

                                                        // With nothing playing, the tapped station always
                                                        // starts and is logged.
                                                        Station station = getRadioAt(position);
                                                        Episode track = getTrackAt(0);

                                                        RadiophonyService.configure(getActivity(), station, track, 1);
                                                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                                                        AppState.playSource = "0";

                                                        // save listening history
                                                        String stationId = selectedRadio.getStationId();
                                                        String userId = userSession.getUsername();
                                                        String songId = "no songinfo";
                                                        final String query = buildHistoryQuery(userId, stationId,songId);
                                                        new PublicRadioFragment.SaveHistoryTask().execute(
                                                                "https://api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory", query);
                                                }

                                            }

                                        }

        );

        backButton.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {

                                              // Replacing the content of frame_container and
                                              // adding the change to the back stack lets the
                                              // system back action return to this list.
                                              LiveRadioFragment liveRadioFragment = new LiveRadioFragment();
                                              FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                              transaction.replace(R.id.frame_container, liveRadioFragment);
                                              transaction.addToBackStack("tag");
                                              transaction.commit();

                                          }

                                      }

        );

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

       // listView was bound in onCreateView, which has already run by this point.
       registerForContextMenu(listView);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        // The SearchView inside the search menu item drives filterRadios.
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus collapses the search item and clears its text without submitting
                // it.
                if (!hasFocus)
                {

                    searchItem.collapseActionView();
                    searchView.setQuery("", false);

                }

            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submit is consumed and does nothing more, because filtering already runs on
                // every text change.
                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {

                String text = newText.toLowerCase(Locale.getDefault());
                filterRadios(text);
                return false;

            }

        }

        );

    }

    public void filterRadios(String text) {

        // Lowercased again so that direct callers also get a case-insensitive substring match,
        // such as "jazz" matching "Smooth Jazz".
        text = text.toLowerCase(Locale.getDefault());
        // Clearing radios empties the adapter's backing list; allRadios keeps the full set.
        radios.clear();

        if (text.length() == 0) {

            // Empty text brings back every loaded station.
            radios.addAll(allRadios);

        }

        else

        {

            for (Station radio : allRadios) {

                if (radio.getRadioName().toLowerCase(Locale.getDefault())
                        .contains(text)) {

                    radios.add(radio);

                }

            }

        }

        // When nothing matches, radios is empty and showRadios falls back to emptyView.
        showRadios();

    }

    // get selected radio to play.
    public Station getRadioAt(int index) {

        // Records selectedRadio for getTrackAt and for the history request that follows a tap.
        selectedRadio = radios.get(index);
        return selectedRadio;

    }

    //get selected track to play.
    public Episode getTrackAt(int index) {

        // With a null or empty track list, null is returned. index must be within the track list.
        tracks = selectedRadio.getPrograms();
        // Reset so that a station without programs returns null rather than an earlier track.
        selectedTrack = null;

        if (tracks != null && !tracks.isEmpty())
        {

            selectedTrack = tracks.get(index);

        }

        return selectedTrack;

    }

    //-------loads the public radios off the UI thread-------
    private class RadiosTask extends
            AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shown while the station list loads and hidden again in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {

            String data = HttpUtils.fetchUrl(params[0]);
            return data;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // The task can outlive the fragment's attachment; when detached, the progress bar and
            // toasts are left alone.
            if (getActivity() == null) {
                return;
            }
            // INVISIBLE hides the bar while keeping its space in the layout.
            progressBar.setVisibility(View.INVISIBLE);

            // A null or empty reply is reported as no connection, and the list stays empty.
            if (result == null || result.length() == 0) {

                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();

            }

            else

            {

                RadioParser radioParser = new RadioParser();
                // radios is replaced by the parser's list, so the adapter built next wraps that
                // list and later filtering clears and refills it.
                radios = radioParser.parseLiveRadiosByCategory(result,"Public Radio");
                // The parsed stations are appended to allRadios so the search can restore them.
                allRadios.addAll(radios);
                showRadios();

            }

        }

    }

    //-------saves the listening history off the UI thread-------
    private class SaveHistoryTask extends
            AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Posts the form body to the history URL off the UI thread and returns the reply,
            // possibly null.
            String data = HttpUtils.postData(params[0], params[1]);
            return data;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }

            // A null or empty history reply is reported as no connection, even though playback has
            // already started.
            if (result == null || result.length() == 0) {

                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();

            }

            else

            {

                JSONObject jsonObject;
                String status;

                try {

                    jsonObject = new JSONObject(result);
                    // A reply without a "Status" key throws JSONException, which the catch below
                    // handles.
                    status = jsonObject.getString("Status");

                        // Check the response
                        if (status.equals("OK"))
                        {

                            JSONArray jsonArray = jsonObject.getJSONArray("Json");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {

                                JSONObject object = jsonArray.getJSONObject(i);
                                RadioSearch search = new RadioSearch();
                                search.setFilter(object.getString("user_id"));
                                search.setQuery(object.getString("station_id"));

                            }

                        }

                }

                catch (JSONException e) {

                    e.printStackTrace();

                }

            }

        }

    }

}
