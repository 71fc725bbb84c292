/*
 * Full player screen for the current RadiophonyService station: shows its name and logo and lets
 * the user send a like or dislike for it. Each vote builds a form-encoded body with
 * buildFeedbackParams and posts it through FeedbackTask. The task parses the returned Json array
 * and hands each entry's user and station IDs to a new RadioAction. The username from
 * PreferenceStore is kept in a Track's title and sent as the user ID.
 */
package com.sybeto.android.cuckooradio.activities;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.model.RadioAction;
import app.radio.model.Station;
import app.radio.model.Track;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistRadioFullPlayerActivity extends AppCompatActivity {

    TextView radioNameView;
    ImageView radioLogoView;
    ImageView dropImage;
    ImageView likeImage;
    ImageView dislikeImage;
    /**
     * Read once at creation; both votes send this station's ID.
     */
    Station station;
    /**
     * Only its title is used, holding the username sent as user_id.
     */
    Track userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistradio_fullpageactivity);
        RadiophonyService.getInstance();
        station = RadiophonyService.getStation();
        userInfo = new Track();
        userInfo.setTitle(new PreferenceStore(this).getUsername());

        radioNameView = (TextView)findViewById(R.id.radio_name);
        radioLogoView = (ImageView)findViewById(R.id.radio_logo);
        likeImage = (ImageView) findViewById(R.id.img_like);
        dislikeImage = (ImageView) findViewById(R.id.img_dislike);
        TextView playerSong = (TextView)findViewById(R.id.playersong);
        TextView radioArtist = (TextView)findViewById(R.id.radio_artist);

        // Load the station logo without disk or memory caching
        DrawableRequestBuilder imageRequest = Glide.with(this).load("http://media-portal.example/audiolibrary/"+station.getRadioImage2());
        imageRequest.dontAnimate();
        imageRequest.placeholder(R.mipmap.ic_launcher);
        imageRequest.centerCrop();
        imageRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        imageRequest.skipMemoryCache(true);
        imageRequest.into(radioLogoView);


        dropImage = (ImageView)findViewById(R.id.img_drop);
        dropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistRadioFullPlayerActivity.this.onBackPressed();
            }
        });

        // The font file must exist in the app's assets, otherwise createFromAsset throws.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        radioNameView.setTypeface(font);
        radioNameView.setText(station.getRadioName());
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed button's background changes at once, before the server answers.
                v.setBackgroundResource(R.mipmap.like_button_bg);

                String userId = userInfo.getTitle();
                String stationId = station.getStationId();
                // Like sends user_like 1 and user_dislike 0; dislike below sends the reverse.
                String postData = buildFeedbackParams("1","0",userId,stationId);
                String feedbackUrl = "https://media-portal.example/webservice/public/rest-api/feedbackapi.php?actionType=submitFeedBack";

                // Arguments are positional: the task treats the first as the URL and the second as
                // the request body.
                new FeedbackTask().execute(feedbackUrl, postData);
            }
        });

        dislikeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundResource(R.mipmap.dislike_button_bg);

                String userId = userInfo.getTitle();
                String stationId = station.getStationId();
                String postData = buildFeedbackParams("0", "1",userId,stationId);
                String feedbackUrl = "https://media-portal.example/webservice/public/rest-api/feedbackapi.php?actionType=submitFeedBack";

                new FeedbackTask().execute(feedbackUrl, postData);

            }
        });
    }
    /**
     * Joins four URL-encoded name=value pairs with ampersands in a fixed order; for a like by user
     * u1 on station 7 it returns user_like=1&user_dislike=0&user_id=u1&station_id=7.
     */
    private String buildFeedbackParams(String userLike, String userDislike, String userId, String stationId){

        String postData = null;
        try {
            postData = URLEncoder.encode("user_like", "UTF-8") + "=" + URLEncoder.encode(userLike, "UTF-8");
            postData += "&" + URLEncoder.encode("user_dislike", "UTF-8") + "=" + URLEncoder.encode(userDislike, "UTF-8");
            postData += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            postData += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(stationId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch does not run in practice; if
            // it did, the result would be null or only partly built.
            e.printStackTrace();}

        return postData;

    }

    private class FeedbackTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Posts the body in urls[1] to the address in urls[0] off the main thread.
            return HttpUtils.postData(urls[0], urls[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null or empty reply is reported as no connection, and nothing is parsed.
            if(response == null || response.length()==0){
                Toast.makeText(ArtistRadioFullPlayerActivity.this, ArtistRadioFullPlayerActivity.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                JSONObject jObj = new JSONObject(response);
                // The reply's Status field is not checked here; a missing Json array goes straight
                // to the catch below.
                JSONArray jResultArray = jObj.getJSONArray("Json");

                for (int i = 0; i < jResultArray.length(); i++) {
                    JSONObject object = jResultArray.getJSONObject(i);
                    RadioAction radioAction = new RadioAction();
                    // For each entry a fresh RadioAction receives the user ID through onStop and
                    // the station ID through onPlay.
                    radioAction.onStop(object.getString("user_id"));
                    radioAction.onPlay(object.getString("station_id"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshFeedback(){

    }
}
