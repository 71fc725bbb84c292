/*
 * Fetches the recently added songs from the radio service once, at creation. They are shown in a
 * checkable list, and back, from the button or the system, opens MyPlaylistActivity with the
 * checked songs. Songs flow from RecentSongsTask into recentSongs, and populateSongList then wraps
 * them in an adapter. onBackPressed reads the checked items from that adapter. Without a network,
 * or after an empty reply, no adapter is created and back sends an empty selection.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.android.cuckooradio.R;

import app.radio.adapter.SelectableSongAdapter;
import app.radio.model.Episode;
import app.radio.net.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lets the user choose tracks and hands the selection to MyPlaylistActivity
public class SearchSongsActivity extends AppCompatActivity {

    ListView songListView;
    SelectableSongAdapter songAdapter;
    /**
     * Filled by RecentSongsTask and shown through the adapter.
     */
    List<Episode> recentSongs;
    /**
     * A copy of recentSongs made after parsing.
     */
    List<Episode> songs;
    /**
     * Set only in onBackPressed, from the adapter's checked items.
     */
    List<Episode> selectedSongs;
    Button backButton;

    /**
     * Replaces the default back behaviour: instead of finishing, it opens MyPlaylistActivity with
     * the checked songs under "selectedItems" (none while no songs were loaded). The cast requires
     * the list to be Serializable.
     */
    @Override
    public void onBackPressed() {
        // songAdapter is still null until the fetch completes, so an empty list is sent instead.
        selectedSongs = songAdapter != null ? songAdapter.getCheckedItems() : new ArrayList<Episode>();
        Intent intent = new Intent(this, MyPlaylistActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedItems", (Serializable) selectedSongs);
        intent.putExtras(bundle);
        // super.onBackPressed is not called, so this activity is not finished and stays on the
        // back stack.
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_songs);
        songListView = (ListView) findViewById(R.id.list_songs);
        backButton = (Button) findViewById(R.id.img_back);
        recentSongs = new ArrayList<Episode>();
        songs = new ArrayList<Episode>();
        String searchUrl = "https://radio-service.example/rest-api/songlistapi.php?actionType=getRecentlyAddedSongs";
        // Without a network the fetch is skipped and the list stays empty.
        if (HttpUtils.isNetworkConnected(this)) {
            RecentSongsTask rlt = new RecentSongsTask();
            rlt.execute(searchUrl);
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button uses the same override as system back, so both carry the
                // selection.
                onBackPressed();
            }
        });
    }

    public void populateSongList() {
        // Creates the adapter over recentSongs itself; called once, after the reply is parsed.
        songAdapter = new SelectableSongAdapter(this, R.layout.list_item_songs, recentSongs);
        songListView.setAdapter(songAdapter);
    }

    /**
     * Async task to fetch recently added songs
     *
     */
    private class RecentSongsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0]; // URL to call
            String resultToDisplay = "";
            // HTTP Get
            resultToDisplay = HttpUtils.fetchUrl(urlString);
            // A null or empty reply is passed on, and onPostExecute reports it as a lost
            // connection.
            return resultToDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0) {
                Toast.makeText(SearchSongsActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else {

                try {
                    JSONObject root = new JSONObject(result);
                    JSONArray mainArray = root.getJSONArray("Json");
                    // Fields are copied as follows: "title" into summary, "artist" into title,
                    // "picture" into url. A missing key stops the loop, but songs already added
                    // stay in the list.
                    for (int i = 0; i < mainArray.length(); i++) {
                        JSONObject object = mainArray.getJSONObject(i);
                        Episode s = new Episode();
                        s.setId(object.getString("ID"));
                        s.setSummary(object.getString("title"));
                        s.setUrl(object.getString("picture"));
                        s.setTitle(object.getString("artist"));
                        recentSongs.add(s);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs outside the try block, so the list is shown even after a parse error,
                // with whatever songs were read before it.
                songs.addAll(recentSongs);
                populateSongList();
            }
        }
    }
}
