/*
 * Loads the list of live radio stations from the web service, lets the user check stations in a
 * list, and saves the first checked one as the alarm station for the current user. onCreate starts
 * RadioStationLoadTask only when a network is available. The task's onPostExecute fills stations
 * and then calls updateAdapter, so stationAdapter stays null until a load succeeds. The Done
 * button copies the chosen station's fields into PreferenceStore under the username read at
 * creation time, then opens AlarmClockActivity.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.adapter.SongCheckAdapter;
import app.radio.model.Station;
import app.radio.net.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockStationActivity extends AppCompatActivity {

    /**
     * Per-user settings store; the Done handler writes six fields of the chosen station through
     * it, each keyed by username.
     */
    PreferenceStore radioPreferences;

    SongCheckAdapter stationAdapter;
    Station selectedStation;
    ListView stationList;
    /**
     * Stations parsed from the last response; the adapter displays this same list object.
     */
    List<Station> stations;
    /**
     * Gets a copy of every station in stations once a response has parsed fully.
     */
    List<Station> allStations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_station);
        radioPreferences = new PreferenceStore(getApplicationContext());
        stations = new ArrayList<Station>();
        allStations = new ArrayList<Station>();
        stationList = (ListView) findViewById(R.id.list_radio);
        Button backButton = (Button)findViewById(R.id.img_back);
        RelativeLayout footerLayout = (RelativeLayout)findViewById(R.id.alarm_radio_footer);
        Button done = (Button)findViewById(R.id.btn_done);
        String radioStationUrl="https://media-portal.example/webservice/public/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio";

        if (HttpUtils.isNetworkConnected(this)) {
            new RadioStationLoadTask().execute(radioStationUrl);
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        // Read once here, so the click handler saves under the username current at creation, not
        // at click time.
        final String username = radioPreferences.getUsername();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first checked station becomes the user's alarm station
                List<Station> checkedStations = stationAdapter != null ? stationAdapter.getCheckedItems() : new ArrayList<Station>();
                // With nothing checked, or no list loaded yet, nothing is saved and a prompt is
                // shown, but the code below still opens AlarmClockActivity.
                if (checkedStations.isEmpty() == false) {
                    selectedStation = checkedStations.get(0);
                    String radioName = selectedStation.getRadioName();
                    String radioType = selectedStation.getRadioType();
                    String radioUrl = selectedStation.getRadioUrl();
                    String radioImage = selectedStation.getRadioImage();
                    String radioCategory = selectedStation.getCategoryName();
                    // The loader sets the connection type to Online for every station, so that is
                    // the server status saved here.
                    String radioServerStatus = selectedStation.getConnectionType();
                    radioPreferences.setRadioName(username, radioName);
                    radioPreferences.setRadioType(username, radioType);
                    radioPreferences.setRadioUrl(username, radioUrl);
                    radioPreferences.setRadioImageUrl(username, radioImage);
                    radioPreferences.setRadioCategoryName(username, radioCategory);
                    radioPreferences.setRadioServerStatus(username, radioServerStatus);
                } else {
                    Toast.makeText(AlarmClockStationActivity.this, R.string.alarm_station, Toast.LENGTH_SHORT).show();
                }
                Intent i = new Intent(AlarmClockStationActivity.this, AlarmClockActivity.class);
                startActivity(i);
            }
        });


    }




    /**
     * Wraps stations in a new checkable adapter that uses the song row layout; it is called after
     * parsing, so the list is already filled.
     */
    public void updateAdapter() {
        stationAdapter = new SongCheckAdapter(this, R.layout.list_item_songs, stations);
        stationList.setAdapter(stationAdapter);
    }

    /**
     * Fetches the station JSON off the main thread, then parses it on the main thread, where the
     * activity's lists and views can be touched.
     */
    private class RadioStationLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            return HttpUtils.fetchUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(String response)    {
            super.onPostExecute(response);
            // A null or empty body is treated as no connection.
            if(response == null || response.length()==0){
                Toast.makeText(AlarmClockStationActivity.this, AlarmClockStationActivity.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            try {

                JSONObject jObj = new JSONObject(response);
                String status = jObj.getString("Status");
                // Any Status other than OK is shown to the user as is, and no stations are added.
                if(status.equals("OK")) {
                    JSONArray Jarray = jObj.getJSONArray("Json");
                    for (int i = 0; i < Jarray.length(); i++) {
                        JSONObject object = Jarray.getJSONObject(i);
                        Station station = new Station();
                        station.setRadioName(object.getString("radio_name"));
                        station.setRadioType(object.getString("radio_type"));
                        station.setRadioImage(object.getString("radio_image"));
                        station.setStreamUrl(object.getString("radio_url"));
                        station.setConnectionType("Online");
                        station.setCategoryName(object.getString("category_name"));
                        stations.add(station);
                    }
                    allStations.addAll(stations);
                    updateAdapter();
                }

                else{
                    Toast.makeText(AlarmClockStationActivity.this, status.toString(), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // A malformed entry ends parsing. Stations added before it stay in stations, but
                // allStations and the adapter are not updated.
                e.printStackTrace();
            }
        }
    }
}
