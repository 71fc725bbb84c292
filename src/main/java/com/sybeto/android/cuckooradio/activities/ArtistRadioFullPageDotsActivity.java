/*
 * Full-screen page for the station currently held by RadiophonyService, showing its name and logo,
 * with a cancel button that goes back. The station comes from the service's static getter and its
 * name is read at once. One must therefore be set before this screen opens.
 */
package com.sybeto.android.cuckooradio.activities;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.model.Station;

public class ArtistRadioFullPageDotsActivity extends AppCompatActivity {

    TextView radioNameView;
    ImageView radioLogoView;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while this screen is in front, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_artistradio_fullpage_dots);

        RadiophonyService.getInstance();
        Station station = RadiophonyService.getStation();

        radioNameView = (TextView)findViewById(R.id.radio_name);
        radioLogoView = (ImageView)findViewById(R.id.radio_logo);
        radioNameView.setText(station.getRadioName());
        cancelButton = (Button)findViewById(R.id.cancel_dotspage);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistRadioFullPageDotsActivity.this.onBackPressed();
            }
        });

        // Load the station logo without disk or memory caching
        DrawableRequestBuilder imageRequest = Glide.with(this).load("http://media-portal.example/webservice/public/admin-ui/web/upload/radio_image/"+station.getRadioImage2());
        // The logo address is the station's second image field appended to a fixed upload folder.
        // The launcher icon is shown while the image loads.
        imageRequest.dontAnimate();
        imageRequest.placeholder(R.mipmap.ic_launcher);
        imageRequest.centerCrop();
        imageRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        imageRequest.skipMemoryCache(true);
        // The request starts only here, after all options are set on the builder.
        imageRequest.into(radioLogoView);
    }
}
