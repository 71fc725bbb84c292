/*
 * Lists live radio stations loaded from a web service, narrows the list as the user types in a
 * search box, and starts playback of a tapped station through the playback service, then posts a
 * listening-history record. onCreateView binds the views, starts LoadRadiosTask and attaches the
 * refresh, scroll, item-click and back-button listeners. When the load finishes, the result fills
 * both station lists and updateList builds the adapter. allRadios keeps every loaded station,
 * while shownRadios holds the subset currently listed, and click positions index into shownRadios.
 * getRadioStation sets selectedRadio, which getTrack then reads, so those two are called in that
 * order.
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

public class LiveRadioFragment2 extends Fragment {


    ListView radioListView;
    ProgressBar progressBar;
    FilterableStationAdapter radioAdapter;
    /**
     * Stations added by each successful load; filterRadios only reads it, so an empty query brings
     * back every loaded station.
     */
    List<Station> allRadios;
    /**
     * Stations currently listed and backing the adapter; filterRadios clears and refills this same
     * list, and item-click positions index into it.
     */
    List<Station> shownRadios;
    TextView emptyView;
    Button backButton;
    SwipeRefreshLayout swipeRefresh = null;
    /**
     * Station of the last tap, set by getRadioStation and the click listener and read by getTrack.
     */
    Station selectedRadio;
    Episode selectedTrack;
    List<Episode> stationTracks;
    /**
     * Supplies the username sent as user_id in each history post.
     */
    PreferenceStore userSession;

    private InterstitialAd interstitialAd;



    /**
     * Looks up the views in the inflated layout; onCreateView attaches listeners to these fields,
     * so this must run first.
     */
    private void bindViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        radioListView = (ListView) view.findViewById(R.id.list_radio);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        backButton = (Button) view.findViewById(R.id.img_back);
        emptyView = (TextView) view.findViewById(R.id.textview);
    }

    /**
     * Creates the interstitial and starts loading it asynchronously, with the ad unit id taken
     * from a string resource.
     */
    private void loadAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns without touching any view once the fragment is detached, because a search or load
     * result can arrive after that. A non-empty shownRadios gets a new adapter on every call, so
     * each filter result replaces the old adapter.
     */
    private void updateList() {
        if (getActivity() == null) {
            return;
        }
        // An empty result keeps whatever adapter is already set, tells it that its list is now
        // empty and registers emptyView, which the list view shows while its adapter has no items.
        if ((shownRadios != null) && (!shownRadios.isEmpty())) {
            radioAdapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, shownRadios);

            radioListView.setAdapter(radioAdapter);
        } else {
            if (radioAdapter != null) {
                radioAdapter.notifyDataSetChanged();
            }
            radioListView.setEmptyView(emptyView);
        }
    }

    /**
     * Shows the interstitial only after it has finished loading. onCreateView calls this right
     * after loadAd, so at that point it shows the ad only if loading has already completed.
     */
    private void showAdIfLoaded() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_liveradio_newsandtalk, container, false);
        // Without this flag onCreateOptionsMenu is never called and the search item does not
        // appear.
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).getSupportActionBar().show();

        userSession = new PreferenceStore(getActivity());

        bindViews(view);
        loadAd();
        showAdIfLoaded();
        // Both lists start empty rather than null, so a search or a refresh before the load
        // finishes works on empty lists.
        shownRadios = new ArrayList<Station>();
        allRadios= new ArrayList<Station>();

        // With no network, only a toast is shown and the list stays empty.
        if (HttpUtils.isNetworkConnected(getActivity()) == true) {
            LoadRadiosTask radioLoader = new LoadRadiosTask();
            radioLoader.execute("https://radio-api.example/icrwebservice/cuckooradio/public/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
        }else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        // A pull only shows the refresh spinner, and a main-thread Handler clears it 3000 ms
        // later.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        radioListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                boolean enable = false;
                if (radioListView != null && radioListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = radioListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = radioListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Pull-to-refresh stays enabled only while the list is at its very top, meaning
                // first visible position 0 and the first child's top at 0. Scrolling down by even
                // one pixel disables it, and so does a list with no child views.
                swipeRefresh.setEnabled(enable);
            }
        });

        radioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position refers to shownRadios, the list the current adapter was built on.
                selectedRadio = shownRadios.get(position);
                String radioTitle = selectedRadio.getRadioName();
                boolean isServiceRunning = false;
                if (RadiophonyService.getInstance().isPlaying()) {
                    isServiceRunning = true;
                }

                // If the tapped station has the same name as the one playing, the service is
                // marked as not running and playSource becomes "1", with no new configuration. Any
                // other station, or a tap while nothing plays, configures the service with that
                // station and its first episode, sets playSource to "0" and posts a history
                // record.
                if (isServiceRunning) {

                    if (radioTitle.equals(RadiophonyService.getInstance().getStation().getRadioName())) {

                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";

                    } else {

                        ((MainActivity) getActivity()).setRadioServiceRunning(false);

                        Station radioSt = getRadioStation(position);
                        // getTrack reads the selectedRadio that getRadioStation set on the line
                        // above, and it returns null for a station with no episodes.
                        Episode trk = getTrack(0);

                        RadiophonyService.configure(getActivity(), radioSt, trk, 1);
                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                        AppState.playSource = "0";

                        String stationId = selectedRadio.getStationId();
                        String userId = userSession.getUsername();
                        // Live playback sends this fixed song value in the history record.
                        String songName = "no songinfo";

                        String urlForHistory = "https://radio-api.example/icrwebservice/cuckooradio/public/rest-api/listening_historyapi.php?actionType=saveHistory";
                        String params = buildHistoryParams(userId, stationId, songName);
                        SaveHistoryTask historyTask = new SaveHistoryTask();
                        // Runs the POST on a background thread; params is the URL-encoded form
                        // body from buildHistoryParams.
                        historyTask.execute(urlForHistory, params);
                    }

                } else {

                    Station radioSt = getRadioStation(position);
                    Episode trk = getTrack(0);
                    RadiophonyService.configure(getActivity(), radioSt, trk, 1);
                    ((MainActivity) getActivity()).setRadioServiceRunning(true);
                    AppState.playSource = "0";

                    String stationId = selectedRadio.getStationId();
                    String userId = userSession.getUsername();
                    String songName = "no songinfo";

                    String urlForHistory = "https://radio-api.example/icrwebservice/cuckooradio/public/rest-api/listening_historyapi.php?actionType=saveHistory";
                    String params = buildHistoryParams(userId, stationId, songName);
                    SaveHistoryTask historyTask = new SaveHistoryTask();
                    historyTask.execute(urlForHistory, params);
                }
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this fragment for LiveRadioFragment in frame_container without adding to
                // the back stack, so the system back key does not return here.
                LiveRadioFragment liveRadio=new LiveRadioFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, liveRadio);
                transaction.commit();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setQueryHint(getResources().getString(R.string.search));

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search item and clears its text without submitting.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting is consumed here and does nothing more, since the list is already
                // filtered on every keystroke in onQueryTextChange.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String text = newText.toLowerCase(Locale.getDefault());
                filterRadios(text);
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.registerForContextMenu(radioListView);
    }


    /**
     * Rebuilds shownRadios in place from allRadios with a case-insensitive substring match on
     * station names in the default locale. For example, "fm" keeps "Jazz FM" and "FM Talk" because
     * both lowercase to text containing "fm". Empty text restores every station, and no match
     * leads updateList to show the empty view.
     */
    public void filterRadios(String text) {
        text = text.toLowerCase(Locale.getDefault());
        shownRadios.clear();
        if (text.length() == 0) {
            shownRadios.addAll( allRadios);
        } else {
            for (Station radio : allRadios) {
                if (radio.getRadioName().toLowerCase(Locale.getDefault()).contains(text)) {
                    shownRadios.add(radio);
                }
            }
        }

        updateList();

    }

    /**
     * Returns the station at a shownRadios position and records it in selectedRadio for getTrack;
     * a position outside the list throws.
     */
    public Station getRadioStation(int position) {
        selectedRadio = shownRadios.get(position);
        return selectedRadio;
    }

    /**
     * If the selected station has no episodes (null or empty), null is returned. An index at or
     * past the episode count throws.
     */
    public Episode getTrack(int currentTrack) {

        stationTracks = selectedRadio.getPrograms();
        selectedTrack = null;
        if (stationTracks != null) {
            if (!stationTracks.isEmpty()) {
                selectedTrack = stationTracks.get(currentTrack);
            }
        }

        return selectedTrack;
    }

    /**
     * Fetches the station list on a background thread, then on the main thread hides the progress
     * bar and parses the response. fetchUrl returns an empty string for any failure or non-200
     * status, which leads only to the no-connection toast.
     */
    private class LoadRadiosTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {

            String responseString = HttpUtils.fetchUrl(uri[0]);
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may already be detached when the response arrives; in that case nothing
            // is touched.
            if (getActivity() == null) {
                return;
            }

            progressBar.setVisibility(View.INVISIBLE); // Progress Bar Visibility Off.

            if ((result == null) || (result.length() == 0)) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                RadioParser parser = new RadioParser();
                // Keeps only the stations the parser assigns to the "Live Radio" category, and
                // shownRadios becomes the parser's list.
                shownRadios = parser.parseLiveRadiosByCategory(result, "Live Radio");

                // The elements are copied into the separate allRadios list, so a later filter that
                // clears shownRadios leaves the full set intact.
                allRadios.addAll(shownRadios);

                updateList();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE); // Progress Bar Visibility On.
        }
    }

    /**
     * Builds a form-encoded body such as "user_id=u1&station_id=42&songID=no+songinfo", where
     * URLEncoder turns spaces into '+'. UTF-8 is a charset every Java platform must support, so
     * the catch exists only to satisfy the checked exception.
     */
    private String buildHistoryParams(String userId, String stationId, String songName) {

        String data = null;
        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");

            data += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(stationId, "UTF-8");

            data += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(songName, "UTF-8");

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return data;

    }

    /**
     * Posts a history record in the background and, on the main thread, checks the JSON reply's
     * "Status" field. When it is "OK", each entry of the "Json" array is read for user_id and
     * station_id. Malformed JSON is caught and only printed.
     */
    private class SaveHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseString = HttpUtils.postData(params[0], params[1]);
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }

            // postData returns an empty string for any failure, which shows the no-connection
            // toast.
            if ((result == null) || (result.length() == 0)) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

            } else {

                try {

                    JSONObject object = new JSONObject(result);

                    String status = object.getString("Status");

                    if (status.equals("OK")) {
                        // On success parse the jsonarray

                        JSONArray jsonArray = object.getJSONArray("Json");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jObj = jsonArray.getJSONObject(i);

                            RadioSearch rs = new RadioSearch();
                            rs.setFilter(jObj.getString("user_id"));
                            rs.setQuery(jObj.getString("station_id"));


                        }


                    }


                } catch (JSONException e) {

                    e.printStackTrace();


                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }


}
