/*
 * Shows a Google sign-in screen whose login button only shows a coming_soon toast and whose back
 * button returns to the previous screen.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sybeto.android.cuckooradio.R;

public class GoogleAccountActivity extends Activity {

    Button backButton;

    Button googleLoginButton;

    private void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No sign-in is attempted; the toast is the whole action.
                Toast.makeText(GoogleAccountActivity.this, R.string.coming_soon, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /*---extra methods ---*/
    private void bindViews() {

        // Must run after setContentView; if an id is missing from activity_account_google,
        // setupListeners throws NullPointerException.
        backButton = (Button) findViewById(R.id.img_back);
        googleLoginButton = (Button) findViewById(R.id.google_login);

    }

    /*--- life cycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_google);

        // Views are bound before listeners are attached to them.
        bindViews();
        setupListeners();
    }
}
