/*
 * Shows, in a list, the episode picked from the "selectedItems" intent extra, and hides the
 * playlist image and content placeholders once it is shown. The back image calls onBackPressed,
 * and the search button opens SearchSongsActivity. onCreate binds views first, because loading and
 * listener setup use listView, imageBack and searchButton.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeto.android.cuckooradio.R;

import app.radio.adapter.SongAdapter;
import app.radio.model.Episode;

import java.util.ArrayList;
import java.util.List;

public class MyPlaylistActivity extends Activity {
    Episode selectedSong;
    List<Episode> songList;
    List<Episode> songListCopy;
    List<Episode> selectedSongs;
    int selectedIndex;
    SongAdapter songAdapter;
    ListView listView;
    ImageView imageBack, playlistImage;
    TextView playlistContent;
    Button searchButton;


    /**
     * Needs bindViews to have run first, since it dereferences imageBack and searchButton.
     */
    private void setListeners() {
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPlaylistActivity.this, SearchSongsActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs only when the intent has extras. Then "selectedItems" holds a list of Episode; an empty
     * one (nothing checked) leaves the placeholders shown, else it needs an entry at selectedIndex,
     * which is 0 unless set before this runs.
     */
    private void loadSelectedSong() {
        Intent intent = this.getIntent();

        if (getIntent().getExtras() != null) {

            songList = new ArrayList<Episode>();
            songListCopy = new ArrayList<Episode>();

            selectedSongs = (ArrayList<Episode>) intent.getExtras().getSerializable("selectedItems");
            if (selectedSongs.isEmpty()) {
                return;
            }

            selectedSong = selectedSongs.get(selectedIndex);

            // Only summary, title, duration and url are copied into the new Episode; other fields
            // of the picked one are not carried over.
            Episode item = new Episode();

            item.setSummary(selectedSong.getSummary());
            item.setTitle(selectedSong.getTitle());
            item.setDuration(selectedSong.getDuration());
            item.setUrl(selectedSong.getUrl());

            // The list always holds exactly one entry: the episode at selectedIndex.
            songList.add(item);

            songListCopy.addAll(songList);

            setupAdapter();

            // These views are bound only here, so they stay null when no episode is loaded.
            playlistImage = (ImageView) findViewById(R.id.playlist_song_image);

            playlistImage.setVisibility(View.GONE);

            playlistContent = (TextView) findViewById(R.id.playlist_content);

            playlistContent.setVisibility(View.GONE);

        }
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.list_radio);
        imageBack = (ImageView) findViewById(R.id.img_back);

        searchButton = (Button) findViewById(R.id.search_songs);
    }

    /**
     * Builds the adapter over songList, which is created only in loadSelectedSong, and needs
     * listView to be bound already.
     */
    public void setupAdapter() {
        songAdapter = new SongAdapter(MyPlaylistActivity.this, R.layout.lsv_item_list_album, songList);
        listView.setAdapter(songAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymusic_myplaylist);

        // Order matters: views must exist before loadSelectedSong fills the list and before
        // setListeners attaches clicks.
        bindViews();

        loadSelectedSong();

        setListeners();
    }

}
