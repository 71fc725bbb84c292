/*
 * Lets the user change their password. The update click resets four error flags and checks, in
 * order: the current password is non-empty and equals PreferenceStore's password, the new password
 * is non-empty, the confirmation is non-empty, and the new password equals the confirmation. The
 * first failed check sets its flag and shows a toast. When no flag is set, buildPostData
 * form-encodes the username and the confirmed password, and PasswordUpdateTask posts them off the
 * UI thread. onPostExecute reads "Status", saves the new password locally on "OK", shows a toast
 * and leaves the screen.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.model.Track;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends Activity {

    Button updateButton;
    Button backButton;
    EditText currentPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    PreferenceStore settings;
    /**
     * Set by the last validation failure; the click handler resets them all before checking again.
     */
    boolean mismatchError = false;
    boolean oldPasswordMissing = false;
    boolean newPasswordMissing = false;
    boolean confirmPasswordMissing = false;
    Track currentUser = null;

    /**
     * Builds a form-encoded body: for example, user "a b" and password "x&y" give
     * "userID=a+b&password=x%26y". Java guarantees UTF-8 support, so the catch is not reached in
     * practice. If it were, the result would be null or only the userID pair.
     */
    private String buildPostData(String username, String password) {
        String userNameParam = null;
        try {
            userNameParam = URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
            String passwordParam = URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            userNameParam = userNameParam + "&" + passwordParam;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return userNameParam;
    }

    private void bindViews() {
        this.backButton = (Button) findViewById(R.id.img_back);
        this.currentPasswordField = (EditText) findViewById(R.id.currentpswd);
        this.newPasswordField = (EditText) findViewById(R.id.newpswd);
        this.confirmPasswordField = (EditText) findViewById(R.id.confirmnewpswd);
        this.updateButton = (Button) findViewById(R.id.update);
        // The update button starts dimmed; each click brightens it, and a failed check dims it
        // again.
        this.updateButton.setAlpha(0.3f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_update);
        this.settings = new PreferenceStore(getApplicationContext());
        bindViews();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePasswordActivity.this.onBackPressed();
            }
        });
        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePasswordActivity.this.updateButton.setAlpha(1f);
                UpdatePasswordActivity.this.updateButton.setEnabled(true);
                // Resets all four flags so a failure from an earlier click does not block this
                // one.
                UpdatePasswordActivity.this.oldPasswordMissing = UpdatePasswordActivity.this.newPasswordMissing = UpdatePasswordActivity.this.confirmPasswordMissing = UpdatePasswordActivity.this.mismatchError = false;
                String username = UpdatePasswordActivity.this.settings.getUsername();
                String oldPassword = UpdatePasswordActivity.this.currentPasswordField.getText().toString();
                String newPassword = UpdatePasswordActivity.this.newPasswordField.getText().toString();
                String confirmPassword = UpdatePasswordActivity.this.confirmPasswordField.getText().toString();
                // The current password must match the one stored in PreferenceStore, so this check
                // needs no network call.
                if (oldPassword == null || "".equalsIgnoreCase(oldPassword)
                        || !oldPassword.equals(UpdatePasswordActivity.this.settings.getPassword())) {
                    UpdatePasswordActivity.this.updateButton.setAlpha(0.3f);
                    UpdatePasswordActivity.this.oldPasswordMissing = true;
                    Toast.makeText(UpdatePasswordActivity.this.getApplicationContext(), R.string.old_password, Toast.LENGTH_LONG).show();
                } else if (newPassword == null || "".equalsIgnoreCase(newPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this.getApplicationContext(), R.string.new_password, Toast.LENGTH_LONG).show();
                    UpdatePasswordActivity.this.updateButton.setAlpha(0.3f);
                    UpdatePasswordActivity.this.newPasswordMissing = true;
                } else if (confirmPassword == null || "".equalsIgnoreCase(confirmPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this.getApplicationContext(), R.string.confirm_new_password, Toast.LENGTH_LONG).show();
                    UpdatePasswordActivity.this.updateButton.setAlpha(0.3f);
                    UpdatePasswordActivity.this.confirmPasswordMissing = true;
                } else if (!newPassword.equals(confirmPassword)) {
                    UpdatePasswordActivity.this.mismatchError = true;
                    Toast.makeText(UpdatePasswordActivity.this.getApplicationContext(), R.string.do_not_match, Toast.LENGTH_LONG).show();
                }
                // Posts only when every check passed.
                if (!(oldPasswordMissing || newPasswordMissing || confirmPasswordMissing || mismatchError)) {
                    // confirmPassword equals newPassword at this point, because the mismatch check
                    // above passed.
                    String password = UpdatePasswordActivity.this.buildPostData(username, confirmPassword);
                    new PasswordUpdateTask().execute(new String[]{"https://service.example/icrwebservice/cuckooradio/public/rest-api/userinfoapi.php?actionType=updatePassword", password});
                }
            }
        });
    }

    /**
     * Receives {url, form body} and returns the raw server response to onPostExecute.
     */
    private class PasswordUpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... postData) {
            return HttpUtils.postData(postData[0], postData[1]);
        }

        @Override
        protected void onPostExecute(String serverResponse) {
            super.onPostExecute(serverResponse);
            try {
                // A body that is not a JSON object throws JSONException. It is caught, and the
                // screen still closes below.
                JSONObject serverResponseObj = new JSONObject(serverResponse);
                String status = serverResponseObj.getString("Status");
                if (status.equals("OK")) {
                    JSONArray jsonObjectArray = serverResponseObj.getJSONArray("Json");
                    if (mismatchError) {
                        Toast toast;
                        if (serverResponse == null || serverResponse.length() == 0) {
                            toast = Toast.makeText(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                            toast.show();
                        } else if (jsonObjectArray == null || jsonObjectArray.length() == 0) {
                            toast = Toast.makeText(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getString(R.string.no_valid), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            currentUser = new Track();
                            for (int i = 0; i < jsonObjectArray.length(); i++) {
                                JSONObject userObj = jsonObjectArray.getJSONObject(i);
                                currentUser.setGenre(userObj.getString("ID"));
                                currentUser.setTitle(userObj.getString("userID"));
                                currentUser.setArtist(userObj.getString("password"));
                            }
                        }
                    }
                    // Saves the text in the new-password field as it is when the response arrives.
                    settings.setPassword(newPasswordField.getText().toString());
                    Toast.makeText(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getString(R.string.update_password), Toast.LENGTH_SHORT).show();
                } else {
                    // Any status other than "OK" is shown to the user as given.
                    Toast.makeText(UpdatePasswordActivity.this, status.toString(), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after every outcome, success, server error or parse failure, so the screen
            // always closes once a response is handled.
            onBackPressed();
        }
    }

}
