/*
 * A screen where the user types an email verification token. A click posts it form-encoded to the
 * verification endpoint on a background task. On a "Status" of "OK", the userID, password and role
 * from the response are written to PreferenceStore and MainActivity opens. Otherwise the button is
 * restored and the status is shown in a toast. backAction returns to LoginActivity, tagging the
 * "main" extra with "email".
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.model.Track;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerificationActivity extends AppCompatActivity {

    Button verifyButton;
    EditText emailField;
    /**
     * Receives the credentials from a successful verification response.
     */
    PreferenceStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification_page);


        session  =  new PreferenceStore(getApplicationContext());
        verifyButton = findViewById(R.id.btn_email_verification);
        emailField = findViewById(R.id.email);
        verifyButton.setAlpha(1.0F);

        verifyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Dimmed while the request runs, and brought back to 1.0 only when the server
                // status is not "OK".
                verifyButton.setAlpha(0.3f);
                String email_token = emailField.getText().toString();

                String postData  = buildVerifyBody(email_token);
                new EmailVerificationActivity.VerifyUserTask().execute("https://service-host.example/webservice/public/rest-api/userinfoapi.php?actionType=userVerification", postData);
            }
        });
    }

    /**
     * Returns to LoginActivity with "main" set to "email".
     */
    public void backAction(View v){
        Intent intent = new Intent(EmailVerificationActivity.this, LoginActivity.class);
        intent.putExtra("main", "email");
        startActivity(intent);
    }

    /**
     * params[0] is the endpoint and params[1] the encoded body. The post runs off the UI thread,
     * and the result is handled back on it.
     */
    private class VerifyUserTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String response = HttpUtils.postData(params[0], params[1]);
            return(response);
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                JSONObject jsonObj = new JSONObject(response);
                String message = jsonObj.getString("Status");
                // Each path that does not return assigns the toast before it is shown.
                Toast toast = null;
                if (message.equals("OK")){
                    JSONArray users = jsonObj.getJSONArray("Json");
                    if (response != null && response.length() != 0) {
                        // Each element overwrites the stored role, username and password, so the
                        // last entry in the array is the one kept.
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject u = users.getJSONObject(i);

                            Track track = new Track();
                            track.setTitle(u.getString("userID"));
                            track.setArtist( u.getString("password"));
                            track.setAlbum( u.getString("role"));

                            session.setRole(track.getAlbum());
                            session.setUsername(track.getTitle());
                            session.setPassword(track.getArtist());
                        }

                        Intent intent = new Intent(EmailVerificationActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Returning here skips the shared toast.show(), so a successful
                        // verification shows no message.
                        return;
                    } else {
                        toast = Toast.makeText(EmailVerificationActivity.this,
                                getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);

                    }
                }
                else{
                    verifyButton.setAlpha(1.0f);
                    toast = Toast.makeText(EmailVerificationActivity.this,
                            message.toString(), Toast.LENGTH_SHORT);

                }

                // A JSONException skips this call and is only printed, leaving the button dimmed.
                toast.show();
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }


    }

    /**
     * Builds a single "email_token=<value>" pair, URL-encoded as UTF-8, so "ab 12" becomes
     * "email_token=ab+12". If encoding throws, the exception is printed and null is returned.
     */
    private String buildVerifyBody(String token)
    {
        String URLData = null;
        try {

            URLData = URLEncoder.encode("email_token", "UTF-8") +"="+URLEncoder.encode(token, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return URLData;

    }
}
