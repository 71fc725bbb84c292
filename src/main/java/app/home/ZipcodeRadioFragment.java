/*
 * Shows a station list handed over in the fragment arguments and starts playback of a tapped
 * station. onCreateView binds the views, reads the list and sets the click and back listeners, and
 * then setupAdapter binds the list to the view. A tap goes through selectRadio and getSong, which
 * share selectedRadio, configures RadiophonyService, and posts a listening-history record through
 * HistorySaveTask with a body from buildPostBody. The list itself is neither searched nor loaded
 * from the network here.
 */
package app.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.adapter.FilterableStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name          : ZipcodeRadioFragment
 * Purpose       : Display list of zipcode radios
 */

public class ZipcodeRadioFragment extends Fragment {

    ListView radioList;
    TextView emptyText;
    Button backButton;
    /**
     * Taken as is from the fragment arguments; positions in the list view index straight into it.
     */
    List<Station> radios;
    List<Episode> songs;
    Station selectedRadio;
    Episode selectedSong;

    FilterableStationAdapter adapter;
    PreferenceStore userManager;

    // Name              : onCreateViews()
    // Notes             : Inflates the layout, shows the passed radio list and sets the listeners
    // Param Description :

    //       inflater     |
    //      container     |
    //     savedInstance  |
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_liveradio_zipcode,
                container, false);
        userManager = new PreferenceStore(getActivity());
        ((MainActivity)getActivity()).getSupportActionBar().show();
        radioList = (ListView) rootView.findViewById(R.id.list_radio);
        backButton = (Button) rootView.findViewById(R.id.img_back);
        emptyText = (TextView) rootView.findViewById(R.id.textview);
        // The arguments must hold an ArrayList under "radioarraylist". A value of another class
        // makes this cast throw ClassCastException.
        radios = (ArrayList<Station>) getArguments().getSerializable("radioarraylist");

        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                selectedRadio = radios.get(position);
                // Call a function When click on list radio
                String selectedRadioName = selectedRadio.getRadioName();
                // There are three cases. If a station is playing and the same one is tapped, the
                // service is stopped. If a different one is tapped, the service is stopped and
                // restarted with the new station. If nothing is playing, it is simply started. A
                // history record is posted only when a station starts.
                if (RadiophonyService.getInstance().isPlaying()) {
                    // Stations are matched by name, not by id, so two stations sharing a name
                    // count as the same one.
                    if (selectedRadioName.equals(RadiophonyService.getInstance().getStation().getRadioName())) {
                        // Turn off radioservice when click on already playing radio
                        ((MainActivity)getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";
                    } else {
                        ((MainActivity)getActivity()).setRadioServiceRunning(false);
                        // selectRadio sets selectedRadio before getSong(0) reads it, so this order
                        // is required.
                        Station selectedRadio = selectRadio(position);
                        // If the station has no programs, getSong returns null.
                        Episode selectedSong = getSong(0);
                        RadiophonyService.configure(getActivity(), selectedRadio, selectedSong, 1);
                        ((MainActivity)getActivity()).setRadioServiceRunning(true);
                        AppState.playSource = "0";
                        String stationID = selectedRadio.getStationId();
                        String userID = userManager.getUsername();
                        // The song field is always the fixed text "no songinfo" here; only the
                        // user and station vary.
                        String post_body = buildPostBody(userID, stationID, "no songinfo");
                        new HistorySaveTask().execute("https://radio-api.example/rest-api/listening_historyapi.php?actionType=saveHistory", post_body);

                    }

                } else {
                    Station selectedRadio = selectRadio(position);
                    Episode selectedSong = getSong(0);
                    RadiophonyService.configure(getActivity(), selectedRadio, selectedSong, 1);
                    ((MainActivity)getActivity()).setRadioServiceRunning(true);
                    AppState.playSource = "0";
                    String stationID = selectedRadio.getStationId();
                    String userID = userManager.getUsername();
                    String post_body = buildPostBody(userID, stationID, "no songinfo");
                    new HistorySaveTask().execute("https://radio-api.example/rest-api/listening_historyapi.php?actionType=saveHistory", post_body);

                }

            }
        });
        // Replaces frame_container with a new LiveRadioFragment; the transaction is not added to
        // the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRadioFragment newFragment = new LiveRadioFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, newFragment);
                transaction.commit();

            }
        });
        // The adapter is bound last, once the list and all listeners are in place.
        setupAdapter();
        return rootView;
    }

    // Name              : selectRadio()
    // Purpose           : To return the selected radio
    // param             : int
    public Station selectRadio(int i) {
        selectedRadio = radios.get(i);
        return selectedRadio;
    }

    // Name              : getSong()
    // Purpose           : To return the song
    // param             : int
    public Episode getSong(int i) {
        // selectedRadio must be set first. With no programs, null is returned.
        songs = selectedRadio.getPrograms();
        // Reset first, so that a station without programs yields null rather than an earlier
        // episode.
        selectedSong = null;
        if (songs != null && !songs.isEmpty()) {
            selectedSong = songs.get(i);
        }
        return selectedSong;
    }

    // Name              : setupAdapter()
    // Notes             : Bind data to adapter and set the empty view of the list
    public void setupAdapter() {


        // A new adapter is created on every call and is bound to the same radios list.
        adapter = new FilterableStationAdapter(getActivity(),
                R.layout.lsv_item_list_radio, radios);
        radioList.setAdapter(adapter);
        // The empty view appears whenever radios has no entries.
        radioList.setEmptyView(emptyText);

    }
    /**
     * Posts one history record: strings[0] is the endpoint URL and strings[1] is the form-encoded
     * body.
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
            // The reply can arrive after the fragment is detached, so UI work stops here.
            if (getActivity() == null) {
                return;
            }
            if (response != null && response.length() != 0) {
                try {
                    // Extract JSON data from the response
                    JSONObject obj = new JSONObject(response);
                    // Entries are read only when "Status" equals "OK". A missing key or malformed
                    // reply throws JSONException, which is printed and otherwise ignored.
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
                // A null or empty reply is shown to the user as a lost connection.
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * Produces a URL-encoded form body with user_id, station_id and songID. Example: user "ann",
     * station "7" and info "no songinfo" give "user_id=ann&station_id=7&songID=no+songinfo".
     */
    private String buildPostBody(String userId, String stationId, String songInfo) {
        String data = null;
        try {
            data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            data += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(stationId, "UTF-8");
            data += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(songInfo, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the partial text is returned, or null if the first step failed.
            e.printStackTrace();
        }
        return data;
    }
}
