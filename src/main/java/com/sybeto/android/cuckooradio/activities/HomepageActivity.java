package com.sybeto.android.cuckooradio.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.android.cuckooradio.R;

import app.home.HomePagerFragment;

import d.k.a.i_2;
import d.k.a.o;

/**
 * Only hosts HomePagerFragment inside homepage_frame_container.
 */
public class HomepageActivity extends AppCompatActivity {

    i_2 fragmentManager;
    o fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction, so that the container view exists.
        setContentView(R.layout.activity_homepage);

        fragmentManager = m();
        fragmentTransaction = fragmentManager.a();

        HomePagerFragment fragment = new HomePagerFragment();
        fragmentTransaction.a(R.id.homepage_frame_container, fragment);
        fragmentTransaction.a();
    }
}
