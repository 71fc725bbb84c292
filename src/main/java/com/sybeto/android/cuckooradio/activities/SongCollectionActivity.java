/*
 * Shows the activity_mymusic_songs layout without a title bar and wires only its back button,
 * which calls onBackPressed.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeto.android.cuckooradio.R;

public class SongCollectionActivity extends Activity {
    Button backButton;

    /**
     * Looks up the list, image, text and browse views, but only backButton is kept in a field and
     * given a listener.
     */
    private void bindViews() {
        ListView list = (ListView) findViewById(R.id.songs);
        ImageView songsImage = (ImageView) findViewById(R.id.songs_image);
        TextView songsContent = (TextView) findViewById(R.id.songs_content);
        Button browseButton = (Button) findViewById(R.id.browse);
        this.backButton = (Button) findViewById(R.id.img_back);
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mymusic_songs);
        bindViews();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SongCollectionActivity.this.onBackPressed();
            }
        });
    }
}
