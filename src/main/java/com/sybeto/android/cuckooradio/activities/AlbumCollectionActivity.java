/*
 * Shows the album screen of the user's music collection, reading two serializable lists from the
 * launching intent and wiring the back button to normal back navigation.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeto.android.cuckooradio.R;

import java.util.ArrayList;

public class AlbumCollectionActivity extends Activity {

    ListView albumList;
    ImageView albumImage;
    TextView albumsContent;
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mymusic_albums);
        Intent intent = getIntent();
        // getExtras is dereferenced directly, so the launching intent must carry extras or this
        // line throws.
        ArrayList items = (ArrayList)intent.getExtras().getSerializable("userInfoArrayList");
        ArrayList selectSongs = (ArrayList)intent.getExtras().getSerializable("selectedSongs");
        albumList = (ListView)findViewById(R.id.albums);
        albumImage = (ImageView)findViewById(R.id.album_image);
        albumsContent = (TextView) findViewById(R.id.albums_content);
        Button browse = (Button)findViewById(R.id.browse);
        // When the layout has an album list, the placeholder image and text are hidden so only the
        // list shows.
        if(albumList!=null){
            albumImage.setVisibility(View.GONE);
            albumsContent.setVisibility(View.GONE);
        }
        backButton = (Button)findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumCollectionActivity.this.onBackPressed();
            }
        });

    }
}
