/*
 * Shows the college-category live stations in a searchable list and starts playback of a tapped
 * station. onCreateView wires the views and starts RadioListLoadTask. That task's onPostExecute
 * fills both radios, the list on screen, and allRadios, the unfiltered copy; the search box then
 * rebuilds radios from allRadios through filterRadios and updateRadioList. A tap goes through
 * selectRadio and then getSong, which share the selectedRadio field, configures RadiophonyService,
 * and posts a listening-history record with HistorySaveTask, using a body from buildPostBody. Both
 * tasks return early in onPostExecute once the fragment has no activity.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.adapter.FilterableStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioParser;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name          : CollegeRadioFragment
 * Purpose       : Display list of college radios
 */

public class CollegeRadioFragment extends Fragment {

    ListView radioList;
    TextView emptyText;
    Button backButton;
    ProgressBar progressBar;
    List<Episode> songs;
    /**
     * Item clicks read radios.get(position), so this list has to match what the adapter currently
     * shows; filterRadios refills it from allRadios.
     */
    List<Station> radios;
    /**
     * Unfiltered station list that filterRadios copies from. Each completed load appends to it,
     * and only onCreateView resets it to a new empty list.
     */
    List<Station> allRadios;
    /**
     * Set by the item click and by selectRadio; getSong reads it, so selectRadio has to run before
     * getSong.
     */
    Station selectedRadio;
    Episode selectedSong;
    FilterableStationAdapter adapter;
    PreferenceStore userManager;

    private InterstitialAd interstitialAd;


    /**
     * Stays null until initViews runs; the refresh and scroll listeners set in onCreateView both
     * read it.
     */
    SwipeRefreshLayout swipeRefresh = null;

    public CollegeRadioFragment() {

    }

    // Name              : showInterstitialAd()
    // Purpose           : This method is for displaying interstitial ads
    // Param Description : Void
    private void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // Name              : loadInterstitialAd()
    // Purpose           : This method is for initializing interstitial ads
    // Param Description : Void
    private void loadInterstitialAd() {

        // A new ad object is built each time the view is created, and the ad unit id comes from a
        // string resource.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

        AdRequest.Builder listenerAdRequestBuilder = new AdRequest.Builder();
        interstitialAd.loadAd(listenerAdRequestBuilder.build());
    }

    // Name              : onCreateViews()
    // Notes             : Inflates the layout, loads the radio list and sets the listeners
    // Param Description :

    //       inflater     |
    //      container     |
    //     savedInstance  |
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_liveradio_collegeradio,
                container, false);
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).getSupportActionBar().show();
        userManager = new PreferenceStore(getActivity());
        initViews(rootView); // Initialize Views
        loadInterstitialAd();
        showInterstitialAd();
        // Both lists start empty, so filterRadios and the click listener have lists to work on
        // before the load task returns.
        radios = new ArrayList<>();
        allRadios=new ArrayList<>();


        // The load runs only when a network connection is reported; otherwise a toast is shown and
        // the list stays empty.
        if (HttpUtils.isNetworkConnected(getActivity())) {
            new RadioListLoadTask().execute("https://radio-api.example/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }

        // A pull shows the spinner, and the Runnable posted here clears it after 3000 ms (3
        // seconds).
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);


                    }
                }, 3000);


            }
        });

        radioList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                boolean enable = false;
                // Swipe-to-refresh is allowed only when the list sits at its very top: first
                // visible position 0 and that row's top at 0 pixels. For example, when scrolled so
                // that row 3 is first, firstItemVisible is false and the gesture is turned off. A
                // list with no child views also leaves it off.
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
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // The position indexes radios, the filtered list, so a tap after a search picks
                // from the matching stations only.
                selectedRadio = radios.get(position);
                // Call a function When click on list radio
                String selectedRadioName = selectedRadio.getRadioName();
                // There are three cases. If a station is playing and the same one is tapped, the
                // service is stopped. If a different one is tapped, the service is stopped,
                // reconfigured and restarted. If nothing is playing, it is configured and started.
                // Only the two starting cases post a history record.
                if (RadiophonyService.getInstance().isPlaying()) {
                    // Stations are matched by name, not by id, so two stations sharing a name
                    // count as the same one.
                    if (selectedRadioName.equals(RadiophonyService.getInstance().getStation().getRadioName())) {
                        // Turn off radioservice when click on already playing radio
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";
                    } else {
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        // selectRadio must run before getSong(0), because getSong reads the
                        // selectedRadio field that selectRadio sets.
                        Station selectedRadio = selectRadio(position);
                        // getSong(0) yields the station's first program, or null if the station has none.
                        Episode selectedSong = getSong(0);
                        RadiophonyService.configure(getActivity(), selectedRadio, selectedSong, 1);
                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                        AppState.playSource = "0";
                        String stationId = selectedRadio.getStationId();
                        String userId = userManager.getUsername();
                        // The song field carries the fixed text "no songinfo" on this screen; only
                        // the user and station vary.
                        String post_body = buildPostBody(userId, stationId, "no songinfo");
                        new HistorySaveTask().execute("https://radio-api.example/rest-api/listening_historyapi.php?actionType=saveHistory", post_body);

                    }

                } else {
                    Station selectedRadio = selectRadio(position);
                    Episode selectedSong = getSong(0);
                    RadiophonyService.configure(getActivity(), selectedRadio, selectedSong, 1);
                    ((MainActivity) getActivity()).setRadioServiceRunning(true);
                    AppState.playSource = "0";
                    String stationId = selectedRadio.getStationId();
                    String userId = userManager.getUsername();
                    String post_body = buildPostBody(userId, stationId, "no songinfo");
                    new HistorySaveTask().execute("https://radio-api.example/rest-api/listening_historyapi.php?actionType=saveHistory", post_body);

                }

            }
        });
        // Goes back by replacing frame_container with a new LiveRadioFragment; the transaction is
        // not added to the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRadioFragment newFragment = new LiveRadioFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, newFragment);
                transaction.commit();

            }
        });

        return rootView;
    }

    // Name              : onCreateOptionsMenu()
    // Notes             : this method is for showing the options menu
    // Param Description :

    //       menu         |
    //     inflater       |

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        // The search item's action view is cast to the AppCompat SearchView, so the search menu
        // resource must declare that class as its action view.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the box loses focus, the action view collapses and the query text is
                // cleared without being submitted.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });


        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each change of text refilters the list at once; returning false leaves
                        // the SearchView's default handling in place.
                        newText = newText.toLowerCase(Locale.getDefault());
                        filterRadios(newText);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting is consumed and does nothing more, because filtering already
                        // happened while typing.
                        return true;
                    }
                });
    }

    // Name              : onActivityCreated()
    // Notes             : Registers the radio list for the context menu
    // Param Description :

    //  savedInstanceState |

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // registerForContextMenu needs radioList, which initViews has already assigned during
        // onCreateView.
        registerForContextMenu(radioList);
    }

    // Name              : filterRadios()
    // Notes             : This method is for filtering the radio list
    // Param Description :

    //  query |

    public void filterRadios(String query) {
        // Matching is a case-insensitive substring test on the station name in the default locale.
        // Example: the query "FM" becomes "fm", which keeps "Campus Fm" and drops "Campus Radio".
        // An empty query restores every station from allRadios.
        query = query.toLowerCase(Locale.getDefault());
        // radios is cleared and refilled in place rather than replaced by a new list.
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
        updateRadioList();
    }


    // Name              : initViews()
    // Purpose           : To initialize the view
    // Param Description : View
    private void initViews(View rootView) {

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.orange,
                R.color.green,
                R.color.blue);

        radioList = (ListView) rootView.findViewById(R.id.list_radio);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        backButton = (Button) rootView.findViewById(R.id.img_back);
        emptyText = (TextView) rootView.findViewById(R.id.textview);
    }

    private void updateRadioList() {
        // This can run when the fragment has lost its activity, so it returns early without
        // touching the views.
        if (getActivity() == null) {
            return;
        }
        // A new adapter is built for each non-empty result. With no stations, the empty view is
        // set and the old adapter is told that its list was emptied.
        if (radios != null && !radios.isEmpty()) {
            adapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, radios);
            radioList.setAdapter(adapter);
        } else {
            radioList.setEmptyView(emptyText);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    private class RadioListLoadTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... uri) {


            //call Internet connection
            String responseString = HttpUtils.fetchUrl(uri[0]);
            // Runs on a background thread; the raw response, which may be null or empty, is handed
            // to onPostExecute.
            return responseString;
        }

        // start a progress bar when onPreExecute() is called
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        // hide the progress bar and show the loaded radios
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skips all UI work when the fragment lost its activity during the download.
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            if (result != null && result.length() != 0) {
                RadioParser parser = new RadioParser();
                // Only stations in the "College Radio" category are kept. radios is replaced by
                // the parser's list, and allRadios receives its elements for later filtering.
                radios = parser.parseLiveRadiosByCategory(result, "College Radio");
                allRadios.addAll(radios);

                updateRadioList();
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Name              : selectRadio()
    // Purpose           : To return the selected radio
    // param             : int
    public Station selectRadio(int i) {
        // Also stores the station in selectedRadio, which getSong then reads.
        selectedRadio = radios.get(i);
        return selectedRadio;
    }

    // Name              : getSong()
    // Purpose           : To return the song
    // param             : int
    public Episode getSong(int i) {
        // selectedRadio must already be set, as selectRadio does. With no programs, null is
        // returned.
        songs = selectedRadio.getPrograms();
        // Reset first, so that a station without programs yields null rather than the previous
        // station's episode.
        selectedSong = null;
        if (songs != null && !songs.isEmpty()) {
            selectedSong = songs.get(i);
        }
        return selectedSong;
    }
    /**
     * Posts one history record: strings[0] is the endpoint URL and strings[1] is the form-encoded
     * body from buildPostBody.
     */
    private class HistorySaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = HttpUtils.postData(strings[0], strings[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (getActivity() == null) {
                return;
            }
            if (response != null && response.length() != 0) {
                try {
                    // Extract JSON data from the response
                    JSONObject obj = new JSONObject(response);
                    // The "Json" entries are read only when "Status" equals "OK". A missing key or
                    // malformed reply throws JSONException, which is printed and otherwise
                    // ignored.
                    if (obj.getString("Status").equals("OK")) {
                        JSONArray array = obj.getJSONArray("Json");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RadioSearch listeningHistory = new RadioSearch();
                            listeningHistory.setFilter(object.getString("user_id"));
                            listeningHistory.setQuery(object.getString("station_id"));

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or empty reply is reported to the user as a lost connection.
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Builds a URL-encoded form body with the keys user_id, station_id and songID, in that order.
     * Example: user "jo b", station "42" and info "no songinfo" give
     * "user_id=jo+b&station_id=42&songID=no+songinfo".
     */
    private String buildPostBody(String userId, String stationId, String songInfo) {
        String data = null;
        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(stationId, "UTF-8");
            data += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(songInfo, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // On an encoding failure, the text built so far is returned, or null if the first step
            // failed.
            e.printStackTrace();
        }
        return data;
    }

}
