/*
 * When created, places a new HomePagerFragment in homepage_frame_container by replacing whatever
 * is there in one committed transaction.
 */
package com.sybeto.android.cuckooradio.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybeto.android.cuckooradio.R;

import app.home.HomePagerFragment;

public class HomepageActivity extends AppCompatActivity {

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        fragmentManager = getSupportFragmentManager();
        // The transaction is kept in a field but is committed below, and a committed transaction
        // cannot be committed again.
        fragmentTransaction = fragmentManager.beginTransaction();

        HomePagerFragment fragment = new HomePagerFragment();
        fragmentTransaction.replace(R.id.homepage_frame_container, fragment);
        fragmentTransaction.commit();
    }
}
