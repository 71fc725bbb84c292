/*
 * Lists the videos of a second fixed YouTube playlist as embedded players. onCreate sets up a
 * vertical RecyclerView and starts VideoLoadTask, which downloads at most 50 playlist items from
 * the Data API; no further pages are requested. For each item the video ID is put into an iframe
 * embed string, wrapped in a Label and appended to videoItems, the list VideoAdapter displays.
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

import com.sybeto.android.cuckooradio.R;

import app.radio.adapter.VideoAdapter;
import app.radio.model.Label;
import app.radio.net.HttpUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BioscopeActivity extends AppCompatActivity{

    RecyclerView videoList;
    VideoAdapter videoAdapter;

    /**
     * Shared by the task and the adapter; it is filled only in onPostExecute, on the main thread.
     */
    Vector<Label> videoItems = new Vector<>();
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bioscope);
        videoList = (RecyclerView)findViewById(R.id.recyclerView);
        backButton = (Button)findViewById(R.id.img_bioscope_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BioscopeActivity.this.onBackPressed();
            }
        });

        videoList.setHasFixedSize(true);
        // A LinearLayoutManager lays the items out in one vertical column.
        videoList.setLayoutManager(new LinearLayoutManager(this));

        new VideoLoadTask().execute("https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId=PLXrABU3aiNJVM_QqFiAl_yHGE5lewG9WN&key=YOUR_YOUTUBE_API_KEY");


    }
    private class VideoLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            return HttpUtils.fetchUrlWithoutOutput(urls[0]);
        }

        @Override
        protected void onPostExecute(String response)    {
            super.onPostExecute(response);
            // A null or empty reply means the fetch failed; a toast is shown and no items are
            // added.
            if(response == null || response.length()==0){
                Toast.makeText(BioscopeActivity.this, BioscopeActivity.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject totalObj = new JSONObject(response);
                JSONArray jArray = totalObj.getJSONArray("items");
                for(int i=0;i<jArray.length();i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    JSONObject svObj = obj.optJSONObject("snippet");
                    // The path to the ID runs items, snippet, resourceId, videoId. A JSONException
                    // from any entry stops the loop, but items already added stay in the list.
                    svObj = svObj.getJSONObject("resourceId");

                    String videoId = svObj.getString("videoId");
                    // Each playlist item is shown as an embedded YouTube player
                    videoItems.add(new Label("<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/"+videoId+"\" frameborder=\"0\" allowfullscreen></iframe>"));
                    // Rebuilding and reattaching the adapter on every pass keeps the list current;
                    // with video ID xyz the embed source ends in /embed/xyz.
                    videoAdapter = new VideoAdapter(videoItems);
                    videoList.setAdapter(videoAdapter);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
