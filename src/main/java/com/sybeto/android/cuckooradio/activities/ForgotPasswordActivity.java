/*
 * Asks for an email, checks it against Android's email pattern and, if it matches, posts it to the
 * forgot-password endpoint in a background task. An OK reply with a non-empty Json string opens
 * ForgotPasswordNextPageActivity with that string as the "forgot" extra. Other statuses appear in
 * errorView, and an empty reply appears as a toast.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.android.cuckooradio.R;

import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailField;
    Button resetButton ;
    Button backButton;
    TextView errorView;
    /**
     * Reset on each tap and set only when the pattern matches.
     */
    boolean emailValid = Boolean.FALSE;

    /*---extra methods ---*/
    private String buildResetParams(String email) {

        String params = null;

        try {

            params = URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

    private void setupListeners() {

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailValid = Boolean.FALSE;

                final String emailStr = emailField.getText().toString();

                // An entry that fails Patterns.EMAIL_ADDRESS shows valid_emailid and nothing is
                // sent.
                if (emailStr == null || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
                    errorView.setText(R.string.valid_emailid);
                } else {
                    // Clears any earlier error before the request goes out.
                    errorView.setText(null);
                    emailValid = Boolean.TRUE;
                }

                if (emailValid) {

                    String params = buildResetParams(emailStr);
                    new ResetPasswordTask().execute("https://radio-api.example/webservice/public/rest-api/userinfoapi.php?actionType=forgotPassword", params);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initEmptyState() {
        new ArrayList<>();
    }

    private void bindViews() {

        // Must run after setContentView so the ids resolve in activity_forgot_password.
        resetButton = (Button) findViewById(R.id.btn_reset_password);
        backButton = (Button) findViewById(R.id.img_back);
        emailField = (EditText) findViewById(R.id.email);
        errorView = (TextView) findViewById(R.id.forgotError);

    }

    /*--- life cycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        bindViews();
        initEmptyState();
        setupListeners();
    }

    private class ResetPasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postData(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or empty reply is shown as a lost connection.
            if (result == null || result.length() == 0) {

               Toast.makeText(ForgotPasswordActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            } else
            {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    String status = jsonResponse.getString("Status");
                    if(status.equals("OK")) {
                        // Json is read as a string: an empty one shows no_valid, otherwise it
                        // becomes the "forgot" extra that the next screen puts into its message.
                        String json = jsonResponse.getString("Json");
                        if (json == null || json.length() == 0) {
                            errorView.setText(getString(R.string.no_valid));
                        } else {
                            Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordNextPageActivity.class);
                            intent.putExtra("forgot", json);
                            startActivity(intent);
                        }
                    }else
                    {
                        errorView.setText(status.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
