/*
 * Shows the live radio stations of one city and plays the one the user taps. The city name comes
 * from the first station in the "radioarraylist" argument, and LoadRadiosTask fetches that city's
 * stations from the radio API. The task's result replaces cityRadios, and populateList binds it to
 * the list view. Tapping a row either stops playback, when the tapped station has the same name as
 * the playing one, or starts the tapped station with its first program and posts a
 * listening-history record through SaveHistoryTask. getRadioAt must run before getSongAt, because
 * getSongAt reads the station that getRadioAt stored in currentRadio.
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

import app.radio.adapter.FilterableStationAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityRadiosFragment extends Fragment {

    Button backButton;
    TextView emptyText;
    ListView radioList;
    FilterableStationAdapter radioAdapter;

    /**
     * Rows shown by the list; click positions index into it, so it must stay the same list the
     * adapter was built on.
     */
    List<Station> cityRadios;
    List<Station> allRadios;
    List<Episode> currentSongs;
    /**
     * Set as a side effect of getRadioAt and getSongAt, and read by the click handler after those
     * calls.
     */
    Station currentRadio;
    Episode currentSong;
    PreferenceStore userSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radiocity_liveradios, container, false);

        userSession = new PreferenceStore(getActivity());
        // The argument must hold at least one station, or get(0) throws; only its city is used,
        // because the list is replaced below.
        cityRadios = (ArrayList<Station>) getArguments().getSerializable("radioarraylist");
        String city = cityRadios.get(0).getCity();
        // The city is percent-encoded into the query, so "New York" is sent as "New%20York".
        String request = "https://radio-api.example/webservice/public/rest-api/radioapi.php?actionType=searchRadioByCityForAndroid" + "&city=" + android.net.Uri.encode(city);

        // Without a connection no request is sent, and the list keeps whatever populateList bound,
        // which here is nothing.
        if (HttpUtils.isNetworkConnected(getActivity())) {
            new LoadRadiosTask().execute(request);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        // Both lists are replaced with empty ones; the rows appear only when LoadRadiosTask's
        // onPostExecute assigns the parsed stations and calls populateList again.
        allRadios = new ArrayList<>();
        cityRadios = new ArrayList<>();
        bindViews(view);
        populateList();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button swaps this fragment for LiveRadioCityFragment in the same
                // container; no back-stack entry is added.
                LiveRadioCityFragment fragment = new LiveRadioCityFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();
            }
        });

        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is the row index in cityRadios, which is the list bound to the adapter.
                currentRadio = cityRadios.get(position);
                String radioName = currentRadio.getRadioName();

                // Stations are matched by name; stopping the same station sets playSource to "1",
                // and any start below sets it to "0".
                if (RadiophonyService.getInstance().isPlaying()) {
                    if (radioName.equals(RadiophonyService.getStation().getRadioName())) {
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        AppState.playSource = "1";
                    } else {
                        ((MainActivity) getActivity()).setRadioServiceRunning(false);
                        // Order matters: getRadioAt stores currentRadio, which getSongAt then
                        // reads. song is null when the station has no programs.
                        final Station station = getRadioAt(position);
                        Episode song = getSongAt(0);
                        RadiophonyService.configure(getActivity(), station, song, 1);
                        ((MainActivity) getActivity()).setRadioServiceRunning(true);
                        AppState.playSource = "0";
                        // A history entry is posted only when playback starts, never when it is
                        // stopped.
                        String station_id = currentRadio.getStationId();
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
                    String station_id = currentRadio.getStationId();
                    String user_id = userSession.getUsername();
                    String request = "https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory";
                    String params = buildHistoryParams(user_id, station_id, "no songinfo");
                    new SaveHistoryTask().execute(request, params);
                }
            }
        });
        return view;
    }

    /**
     * Besides returning the row's station, stores it in currentRadio for getSongAt and the click
     * handler.
     */
    public Station getRadioAt(int position) {
        currentRadio = cityRadios.get(position);
        return currentRadio;
    }

    /**
     * If the station has no programs, null is returned.
     */
    public Episode getSongAt(int position) {
        // The guard covers only a null or empty list; a non-empty list still needs position below
        // its size.
        currentSongs = currentRadio.getPrograms();
        currentSong = null;
        if (currentSongs != null && !currentSongs.isEmpty()) {
            currentSong = currentSongs.get(position);
        }
        return currentSong;
    }

    private void bindViews(View view) {
        radioList = view.findViewById(R.id.list_radio);
        backButton = view.findViewById(R.id.img_back);
        emptyText = view.findViewById(R.id.textview);
    }

    public void populateList() {
        // A null or empty list only raises a toast and leaves any earlier adapter bound; otherwise
        // each call builds a new adapter.
        if (cityRadios != null && !cityRadios.isEmpty()) {
            radioAdapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, cityRadios);
            radioList.setAdapter(radioAdapter);
            radioList.setEmptyView(emptyText);
        } else {
            Toast.makeText(getActivity(), getString(R.string.server_late), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a form-encoded body; for user "a b", station "7" and "no songinfo" it yields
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

    private class SaveHistoryTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {
            // uri[0] is the endpoint and uri[1] the form body, in the order passed to execute.
            String response = HttpUtils.postData(uri[0], uri[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // After the fragment is detached getActivity returns null, and getString would throw,
            // so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // A null or empty reply is reported to the user the same way as a lost connection.
            if (result == null || result.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    // Only a "Status" of "OK" leads to reading the "Json" array; a malformed body
                    // or a missing key throws JSONException, which is printed and not shown to the
                    // user.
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

    private class LoadRadiosTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {
            // Runs off the main thread; the raw response is handed to onPostExecute on the main
            // thread.
            String response = HttpUtils.fetchUrl(uri[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (result == null || result.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {
                RadioParser parser = new RadioParser();
                // cityRadios now points to the parser's list, and allRadios receives the same
                // station references.
                cityRadios = parser.parseStations(result);
                allRadios.addAll(cityRadios);
                populateList();
            }
        }
    }
}
