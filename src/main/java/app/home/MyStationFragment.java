/*
 * Shows the user's favourite stations in a list and plays one when it is tapped. On creation, when
 * the launching intent's "list" extra is absent or 0 and the device is online, FavouritesTask
 * posts the user id and a limit to the favourites endpoint. It parses the JSON reply into
 * RadioItem entries, fills favourites and allFavourites, and calls updateList to bind a
 * SavedStationAdapter. The search menu rebuilds favourites from allFavourites as the text changes.
 * A tap calls getRadioAt and then getTrackAt, which share the selection fields, and drives
 * playback through RadiophonyService, MainActivity and AppState.playSource.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.radio.adapter.SavedStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioItem;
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

public class MyStationFragment extends Fragment {

    /**
     * Bound in bindViews; the adapter set here always wraps the favourites list.
     */
    ListView listView;
    Activity activity;
    /**
     * favourites is the list the adapter shows, and filtering rewrites it in place; allFavourites
     * keeps every loaded entry so that clearing the search can restore them.
     */
    List<RadioItem> favourites, allFavourites;
    /**
     * The selection fields are written by getRadioAt and getTrackAt, so getTrackAt only sees the
     * station chosen by the most recent getRadioAt call.
     */
    RadioItem selectedFavourite;
    Station selectedRadio;
    Episode selectedTrack;
    List<Episode> tracks;
    PreferenceStore userSession;
    SavedStationAdapter adapter;
    SwipeRefreshLayout swipeRefresh = null;
    /**
     * Read from the intent's "list" extra and left at 0 when that extra is absent; favourites are
     * only loaded when it is 0.
     */
    int listPosition;

    //---------------------Build the query for the list of favourite stations ---------------------
    private String buildFavouritesQuery(String userId, String limit) {

        // Stays null and is returned as null if encoding throws.
        String userQuery = null;

        try {

            // Each key and value is UTF-8 form-encoded, so userId "7" and limit "10" give
            // "user_id=7&latest=10". URLEncoder.encode throws on a null value, so userId must not
            // be null.
            userQuery = URLEncoder.encode("user_id", "UTF-8") + "="
                    + URLEncoder.encode(userId, "UTF-8");
            userQuery += "&" + URLEncoder.encode("latest", "UTF-8") + "="
                    + URLEncoder.encode(limit, "UTF-8");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

        }

        return userQuery;

    }

    //------Bind elements------
    private void bindViews(View view)
    {

        // Both views must be found before onCreateView attaches its listeners, since those
        // listeners use swipeRefresh and listView directly.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutmy);

        // set the colors of the refresh indicator
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        listView = (ListView) view.findViewById(R.id.list_radio1);

    }

    //-------called to create the fragment's view-------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Cached so that the intent and the PreferenceStore below can be reached from the host
        // activity.
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_mystation, container, false);
        setHasOptionsMenu(true);
        Intent intent = activity.getIntent();
        Bundle b = intent.getExtras();
        // getExtras returns null when the intent has no extras at all, so it is checked before
        // containsKey.
        if (b != null)
        {
            if (b.containsKey("list"))
            {
                listPosition = intent.getExtras().getInt("list");
            }
        }

        //Initialization of bind view elements
        bindViews(rootView);
        favourites = new ArrayList<>();
        allFavourites = new ArrayList<>();
        userSession = new PreferenceStore(activity);
        String userId = userSession.getUsername();
        // Sent as the "latest" value, which caps how many favourites the server returns.
        String limit = "10";
        final String query = buildFavouritesQuery(userId, limit);

        // A launch with any "list" value other than 0 skips the request, and the list stays empty.
        if (listPosition==0)
        {

            if (HttpUtils.isNetworkConnected(getActivity()))
            {
                // params[0] is the URL and params[1] the form body, matching how doInBackground
                // passes them to HttpUtils.postData.
                new MyStationFragment.FavouritesTask().execute(
                        "https://api.example/webservice/public/rest-api/favouritesapi.php?actionType=latest", query);
            }

            else
            {
                // show error message
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }

        }

        // stop the refresh indicator 3 seconds after a swipe
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                              @Override
                                              public void onRefresh() {

                                                  // The Handler is created on the UI thread, so the
                                                  // Runnable runs there 3000 ms after the swipe and
                                                  // hides the indicator. No data is reloaded by the
                                                  // swipe.
                                                  new Handler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                          swipeRefresh.setRefreshing(false);

                                                      }

                                                  }, 3000);

                                              }
                                          }

        );

        // enable the SwipeRefreshLayout only while the list is scrolled to its top
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            //Here we use onScroll() to listen the action of ListView
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Refresh starts disabled and is only enabled when the list sits at its very top.
                // For example, with the second row at the top getFirstVisiblePosition is 1, so a
                // downward pull scrolls the list instead of refreshing. An empty list has no
                // children, so refresh stays off.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible

                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;

                    // check if the top of the first item is visible

                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;

                    enable = firstItemVisible && topOfFirstItemVisible;

                }

                // enabling or disabling the SwipeRefreshLayout
                swipeRefresh.setEnabled(enable);

            }

        }

        );

        // Item on list view clicked

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                                // select the selected radio
                                                selectedFavourite = favourites.get(position);
                                                // The name is what decides whether the tap hits the
                                                // station that is already playing.
                                                String selName = selectedFavourite.getStation()
                                                        .getRadioName();

                                                //================= a radio is already playing =================

                                                if (RadiophonyService.getInstance().isPlaying())
                                                {

                                                    // check if another radio is selected
                                                    if (!selName.equals(RadiophonyService.getInstance().getStation().getRadioName())) {

                                                        // stop radio
                                                        ((MainActivity) getActivity()).setRadioServiceRunning(false);

                                                        // get the radio and track to play
                                                        Station station = getRadioAt(position);
                                                        // getTrackAt reads selectedRadio, which getRadioAt
                                                        // set on the line above. It returns null when the
                                                        // station has no programs, and that null is passed
                                                        // on to configure.
                                                        Episode track = getTrackAt(0);

                                                        // configure the player
                                                        RadiophonyService.configure(getActivity(), station, track, 1);

                                                        // start radio again

                                                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                                                        // "0" is stored when playback starts from this list
                                                        // and "1" when a tap stopped it.
                                                        AppState.playSource = "0";

                                                    }
                                                    else
                                                    {
                                                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                                                        AppState.playSource = "1";

                                                    }

                                                }

                                                else

                                                {
                                                    // get the radio and track to play
                                                    Station station = getRadioAt(position);
                                                    Episode track = getTrackAt(0);

                                                    // configure the player
                                                    RadiophonyService.configure(getActivity(), station, track, 1);

                                                    // start radio
                                                    ((MainActivity) getActivity()).setRadioServiceRunning(true);
                                                    AppState.playSource = "0";

                                                }

                                            }

                                        }

        );

        // Views, listeners and the started request all refer to fields set above, so the fields
        // must be assigned before the listeners fire.
        return rootView;
    }

    //-------called to do initial creation of a fragment-------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent service = new Intent(getActivity(), RadiophonyService.class);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // listView is bound in onCreateView, which runs before onActivityCreated, so it is
        // non-null here.
        registerForContextMenu(listView);

    }

    //-------inflate the search menu and listen to the query-------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The search menu's action view is the SearchView that drives filterFavourites.
        inflater.inflate(R.menu.search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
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
                // Submitting does nothing further, because filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters the list at once.
                String text = newText.toLowerCase(Locale.getDefault());
                filterFavourites(text);
                return false;
            }

        }

        );

    }

    //-------filter fragment item list-------
    public void filterFavourites(String text) {

        // Lowercased here as well so that direct callers get the same case-insensitive match. For
        // example, "rock" matches a station named "Classic Rock FM".
        text = text.toLowerCase(Locale.getDefault());
        // Clearing favourites also empties what the current adapter shows, while allFavourites
        // keeps the full set to rebuild from.
        favourites.clear();
        if (text.length() == 0) {
            // Empty text restores every loaded favourite.
            favourites.addAll(allFavourites);
        } else {
            for (RadioItem favourite : allFavourites) {
                if (favourite.getStation().getRadioName().toLowerCase(Locale.getDefault()).contains(text)) {
                    favourites.add(favourite);
                }
            }
        }
        // If nothing matches, favourites is empty, so updateList shows the server_late toast
        // instead of binding a new adapter.
        updateList();
    }


    // get selected radio to play.
    public Station getRadioAt(int index) {

        // Besides returning the station, this records selectedFavourite and selectedRadio for the
        // getTrackAt call that follows. index refers to the current, possibly filtered, favourites
        // list.
        selectedFavourite = favourites.get(index);
        selectedRadio = selectedFavourite.getStation();
        return selectedRadio;

    }

    //get selected track to play.
    public Episode getTrackAt(int index) {

        // With a null or empty track list, null is returned.
        tracks = selectedRadio.getPrograms();
        // Reset first so that a station without programs yields null rather than the previous
        // station's track.
        selectedTrack = null;

        if (tracks != null && !tracks.isEmpty()) {

            selectedTrack = tracks.get(index);

        }

        return selectedTrack;

    }

    //-------show favourites-------
    public void updateList() {

        // After detaching, getActivity is null and getString would fail, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // A null or empty list tells the old adapter that its list is now empty and shows the
        // server_late message; otherwise a new adapter wraps favourites on every call.
        if (favourites == null || favourites.isEmpty()) {

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            Toast.makeText(getActivity(), getString(R.string.server_late),
                    Toast.LENGTH_SHORT).show();

        } else {

            // A fresh adapter is built on every non-empty call, so the ListView always wraps the
            // current favourites list.
            adapter = new SavedStationAdapter(getActivity(), R.layout.lsv_item_list_radio,

                    favourites);

            listView.setAdapter(adapter);

        }

    }

    //-------loads the favourite stations off the UI thread-------
    private class FavouritesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread; the reply body, possibly null, is handed to onPostExecute.
            String data = HttpUtils.postData(params[0], params[1]);

            return data;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // The request can finish after the fragment has detached, in which case no views or
            // toasts are touched.
            if (getActivity() == null) {
                return;
            }

            // A null, empty or single-space reply is treated as no connection.
            if (result != null && result.length() != 0 && !result.isEmpty()
                    && !result.equals(" ")) {

                String status;

                try {

                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when the key is missing, and the catch below
                    // handles that.
                    status = jsonObject.getString("Status");

                    if (status.equals("OK")) {

                        // Parsing the json value
                        JSONArray jsonArray = jsonObject.getJSONArray("Json");

                        // Each array element becomes one Station wrapped in a RadioItem. A missing
                        // key throws out of the loop, keeping the entries already added.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            Station station = new Station();

                            station.setRadioType(object.getString("radio_type"));
                            station.setRadioImage(object.getString("radio_image"));
                            station.setRadioName(object.getString("radio_name"));
                            station.setStreamUrl(object.getString("radio_url"));
                            station.setStationId(object.getString("station_id"));
                            // Every favourite from this endpoint is marked "Online".
                            station.setConnectionType("Online");
                            station.setCategoryName(object.getString("category_name"));

                            RadioItem savedStation = new RadioItem();
                            savedStation.setStation(station);
                            // The RadioItem's description carries the user_id and its subtitle
                            // carries the station_id.
                            savedStation.setDescription(object.getString("user_id"));
                            savedStation.setSubtitle(object.getString("station_id"));

                            favourites.add(savedStation);

                        }

                    }

                    else

                    {
                        // A non-OK status is shown to the user as the raw status text.
                        Toast.makeText(getActivity(), status.toString(),

                                Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                }
                // This runs after success, a non-OK status or a parse error alike. An empty
                // favourites list then reaches updateList and shows the server_late toast.
                allFavourites.addAll(favourites);
                updateList();
            }

            else

            {

                // show error message
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();

            }

        }

    }

}
