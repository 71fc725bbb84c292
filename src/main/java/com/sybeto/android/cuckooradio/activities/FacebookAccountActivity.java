package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sybeto.android.cuckooradio.R;

/**
 * Twin of GoogleAccountActivity: the Facebook login button only shows a "coming soon" toast.
 */
public class FacebookAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_facebook);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FacebookAccountActivity.this, R.string.coming_soon, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
