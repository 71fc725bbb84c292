/*
 * Fetches a YouTube Data API playlistItems response of up to 50 entries (maxResults=50) and lists
 * the videos in a RecyclerView. onCreate wires the back button and a vertical LinearLayoutManager,
 * then starts PlaylistFetchTask. The task's doInBackground fetches the URL through HttpUtils off
 * the UI thread. onPostExecute, back on the UI thread, shows a no-connection toast for null or
 * empty text. Otherwise it turns each item's snippet.resourceId.videoId into an iframe embed
 * string wrapped in a Label and added to videos, the list shown through VideoAdapter.
 */
package com.sybeto.android.cuckooradio.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.radio.adapter.VideoAdapter;
import app.radio.model.Label;
import app.radio.net.HttpUtils;

import com.sybeto.android.cuckooradio.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TamilJukeboxActivity extends AppCompatActivity {

    Button backButton;
    VideoAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Backing list for VideoAdapter; items are only ever added to it, one per parsed playlist
     * item.
     */
    Vector<Label> videos = new Vector<Label>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tamiljukebox);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backButton = (Button) findViewById(R.id.img_jukebox_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        new PlaylistFetchTask().execute("https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId=PLXrABU3aiNJUzJDjlQozk_6DIbJzBO30A&key=YOUR_API_KEY");
    }

    /**
     * Takes the request URL as its only parameter and hands the raw response text to
     * onPostExecute.
     */
    private class PlaylistFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            return HttpUtils.fetchUrlWithoutOutput(urls[0]);
        }

        @Override
        protected void onPostExecute(String commentsJson) {
            super.onPostExecute(commentsJson);

            // A null or empty body is taken as having no connection, and nothing is parsed.
            if (commentsJson == null || commentsJson.length() == 0) {
                Toast toast = Toast.makeText(TamilJukeboxActivity.this,
                        getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            try {
                JSONObject playlistsObject = new JSONObject(commentsJson);
                JSONArray playlistsArray = playlistsObject.getJSONArray("items");
                for (int i = 0; i < playlistsArray.length(); i++) {
                    JSONObject jsonObject = playlistsArray.getJSONObject(i);
                    // A missing snippet leaves playlist null, so the next line throws
                    // NullPointerException, which the JSONException catch does not handle. A
                    // missing resourceId or videoId throws JSONException, which ends the loop with
                    // the items added so far.
                    JSONObject playlist = jsonObject.optJSONObject("snippet");
                    JSONObject resourceId = playlist.getJSONObject("resourceId");
                    String videoID = resourceId.getString("videoId");
                    videos.add(new Label("<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + videoID + "\" origin=\"www.youtube.com\" frameborder=\"0\" allowfullscreen></iframe>"));
                    // A new adapter over the same list is set on every iteration. After a full
                    // loop it covers all items, and after a mid-loop JSONException the last one
                    // set still covers the items added before the failure.
                    adapter = new VideoAdapter(videos);
                    recyclerView.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
