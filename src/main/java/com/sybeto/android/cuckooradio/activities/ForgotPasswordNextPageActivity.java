/*
 * Confirms that a reset email was sent, putting the "forgot" extra into the message, and offers
 * Back or a move to LoginActivity.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.android.cuckooradio.R;

public class ForgotPasswordNextPageActivity extends AppCompatActivity
{

    TextView messageView;
    Button loginButton;

    ImageView backButton;

    /*---extra methods ---*/
    private void showResetMessage(String email) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        messageView.setTypeface(typeface);
        String message = "We have sent a reset email to " + email + ". Check your spam folder if it takes more than one or two minutes.";

        messageView.setText(message);
    }

    private void setupListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new LoginActivity rather than returning through the back stack.
                Intent intent = new Intent(ForgotPasswordNextPageActivity.this, LoginActivity.class);
                intent.putExtra("main", "test");
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        messageView = (TextView) findViewById(R.id.text);
        loginButton = (Button) findViewById(R.id.move_login);
        backButton= (ImageView) findViewById(R.id.img_back);

    }

    /*--- life cycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword_newpage);

        // getExtras() must be non-null, so this screen must be started with the "forgot" extra, as
        // ForgotPasswordActivity does.
        String email = getIntent().getExtras().getString("forgot");
        bindViews();
        setupListeners();
        // Must follow bindViews, because it writes to messageView.
        showResetMessage(email);
    }
}
