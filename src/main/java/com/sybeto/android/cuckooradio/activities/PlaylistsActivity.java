/*
 * Loads playlists from a web service and lists them. onCreate binds views, sets listeners and
 * creates the empty lists, then loadPlaylists checks connectivity and starts PlaylistLoader. The
 * loader fetches the response off the main thread; on the UI thread it parses a JSON object's
 * "Json" array into Genre items appended to playlists, then sets the adapter. A missing network or
 * an empty response shows a toast instead.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.sybeto.android.cuckooradio.R;

import app.radio.adapter.PlaylistAdapter;
import app.radio.model.Genre;
import app.radio.net.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistsActivity extends Activity {
    ListView listView;
    ImageView backButton;
    Genre selectedPlaylist;

    /**
     * Backing list for the adapter; item clicks index into it by row position.
     */
    List<Genre> playlists;
    List<Genre> playlistsCopy;

    PlaylistAdapter playlistAdapter;

    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps straight to playlists because the adapter is built over that
                // same list.
                selectedPlaylist = playlists.get(position);
                selectedPlaylist.getName();
            }
        });
    }

    private void initLists() {
        playlists = new ArrayList<>();
        playlistsCopy = new ArrayList<>();
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.list_radio);
        backButton = (ImageView) findViewById(R.id.img_back);
    }

    /**
     * Without a network connection no request is made and only a toast is shown.
     */
    private void loadPlaylists() {
        String url = "https://radio-service.example/webservice/cuckooradio/public/rest-api/songlistapi.php?actionType=createPlayList";
        if (HttpUtils.isNetworkConnected(PlaylistsActivity.this))
            new PlaylistLoader().execute(url);
        else
            Toast.makeText(PlaylistsActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
    }

    public void setupAdapter() {
        playlistAdapter = new PlaylistAdapter(PlaylistsActivity.this, R.layout.list_item_playlist, playlists);
        listView.setAdapter(playlistAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymusic_playlists);
        bindViews();
        setListeners();
        // The lists must exist before loading starts, because onPostExecute appends to playlists.
        initLists();

        loadPlaylists();
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs on the UI thread, so only it
     * touches the lists and views.
     */
    private class PlaylistLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is fetched.
            return HttpUtils.fetchUrl(urls[0]);
        }


        @Override
        protected void onPostExecute(String JSONString) {
            super.onPostExecute(JSONString);
            // A null or empty response is handled the same way as having no connection.
            if (JSONString != null && JSONString.length() != 0) {
                try {

                    JSONObject jsonObject = new JSONObject(JSONString);
                    // Expects the shape {"Json":[{"ID":…,"name":…},…]}; for example, two entries
                    // give two Genre items in array order.
                    JSONArray jsonArray = jsonObject.getJSONArray("Json");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        Genre item = new Genre();
                        // The entry's "ID" string goes into the Genre's icon field.
                        item.setIcon(dataObject.getString("ID"));
                        item.setName(dataObject.getString("name"));

                        playlists.add(item);
                    }

                } catch (JSONException e) {
                    // Parsing stops at the first bad entry, but entries already added stay and are
                    // still shown by the code after the try.
                    e.printStackTrace();
                }

                // playlistsCopy receives the same entries as playlists at this point.
                playlistsCopy.addAll(playlists);

                setupAdapter();

            } else
                Toast.makeText(PlaylistsActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        /**
         * Adds nothing before the fetch starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
