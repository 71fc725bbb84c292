/*
 * Account screen with a back button and a login button; back acts like the system Back key.
 * onCreate sets the layout, binds both buttons and only then attaches their listeners.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sybeto.android.cuckooradio.R;

/**
 * Twin of GoogleAccountActivity: the Facebook login button only shows a "coming soon" toast.
 */
public class FacebookAccountActivity extends Activity {

    Button backButton;

    Button facebookLoginButton;

    private void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(FacebookAccountActivity.this, R.string.coming_soon, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /*---extra methods ---*/
    private void bindViews() {

        // Both ids must exist in activity_account_facebook as Buttons, or the casts fail or the
        // fields stay null and setupListeners throws.
        backButton = (Button) findViewById(R.id.img_back);
        facebookLoginButton = (Button) findViewById(R.id.facebook_login);

    }

    /*--- life cycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_facebook);

        // Order matters: setupListeners dereferences the two fields that bindViews fills.
        bindViews();
        setupListeners();
    }
}
