/*
 * Runs the login screen, which offers email/password login (checked locally, then posted to an
 * auth endpoint) and Google sign-in (whose account is posted to a sign-up endpoint). Each network
 * call runs in an AsyncTask. Its doInBackground posts a form-encoded body through
 * HttpUtils.postData, and its onPostExecute parses the JSON reply, which carries a "Status" string
 * and a "Json" array, on the UI thread. A successful email login chains into a second request that
 * loads the user's for-you stations into favoriteStations and displayedStations before opening
 * MainActivity. Google sign-up stores the returned credentials in the session and opens
 * MainActivity directly. The lists, the session and source are all set up in onCreate, and every
 * task and button handler relies on them.
 */
package com.sybeto.android.cuckooradio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.model.RadioGroup;
import app.radio.model.Station;
import app.radio.model.Track;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen to login with email or Google, or go to sign up
 */
public class LoginActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    EditText emailField;
    EditText passwordField;
    Button loginButton;
    /**
     * Set by the login click handler. LoginTask acts on an OK reply only while emailValid is true,
     * and ForYouLoadTask opens MainActivity only while it is true.
     */
    boolean emailValid = false, passwordValid = false;
    /**
     * Receives a copy of accounts after each successful email login.
     */
    List<Track> allAccounts;
    /**
     * Holds username, password and role. login() writes the typed credentials before any reply
     * arrives, and the tasks write values from the server reply.
     */
    PreferenceStore session;
    TextView emailErrorView;
    TextView passwordErrorView;
    TextView loginErrorView;
    TextView forgotPasswordLink;
    private ImageView signInButton;
    private GoogleApiClient googleApiClient;
    /**
     * Request code that lets onActivityResult route the Google sign-in activity's result to
     * handleSignInResult.
     */
    private static final int RC_SIGN_IN = 1;


    Button okButton;
    /**
     * Kept as a field so the sign-out callback in okClickListener can dismiss the popup that
     * showErrorPopup creates.
     */
    private PopupWindow popupWindow;

    private String buildAuthBody(String userId, String password) {
        String body = null;
        try {
            body = URLEncoder.encode("userID",
                    "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            body += "&" + URLEncoder.encode("password",
                    "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Uses the same encoding as buildAuthBody for eight fields, in the fixed order userID,
     * password, phone_number, date_of_birth, role, gender, user_type, ipconfig. URLEncoder.encode
     * rejects null, so every argument must be non-null.
     */
    private String buildSignUpBody(String userId, String password, String userPhone,
                                   String userDOB, String userRole, String userGender,
                                   String userType, String userIP) {
        String body = null;
        try {
            body = URLEncoder.encode("userID",
                    "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            body += "&" + URLEncoder.encode("password",
                    "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            body += "&" + URLEncoder.encode("phone_number",
                    "UTF-8") + "=" + URLEncoder.encode(userPhone, "UTF-8");
            body += "&" + URLEncoder.encode("date_of_birth",
                    "UTF-8") + "=" + URLEncoder.encode(userDOB, "UTF-8");
            body += "&" + URLEncoder.encode("role",
                    "UTF-8") + "=" + URLEncoder.encode(userRole, "UTF-8");
            body += "&" + URLEncoder.encode("gender",
                    "UTF-8") + "=" + URLEncoder.encode(userGender, "UTF-8");
            body += "&" + URLEncoder.encode("user_type",
                    "UTF-8") + "=" + URLEncoder.encode(userType, "UTF-8");
            body += "&" + URLEncoder.encode("ipconfig",
                    "UTF-8") + "=" + URLEncoder.encode(userIP, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Builds the body for the for-you request. Its key is user_id, not the userID key used by the
     * auth and sign-up bodies.
     */
    private String buildUserIdBody(String userId) {
        String body = null;
        try {
            body = URLEncoder.encode("user_id",
                    "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }


    /**
     * Posts the Google sign-up body. params[0] is the URL and params[1] the encoded body, in the
     * order handleSignInResult passes them.
     */
    private class SignUpTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = HttpUtils.postData(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String status = jsonObject
                        .getString("Status");
                // An already-registered reply takes the same path as OK and reads the Json array,
                // so a returning Google user also has credentials stored and reaches MainActivity.
                if (status.equals("OK") || status.equals("This user Id is already registered,Please use a different email")) {
                    JSONArray json_data = jsonObject.getJSONArray("Json");
                    int i;
                    if (result != null && result.length() != 0) {
                        // Each array entry overwrites the session username, password and role, so
                        // with several entries the last one wins.
                        for (i = 0; i < json_data.length(); i++) {
                            JSONObject json = json_data.getJSONObject(i);
                            Track user = new Track();
                            user.setTitle(json.getString("userID"));
                            user.setArtist(json.getString("password"));
                            user.setAlbum(json.getString("role"));
                            session.setUsername(user.getTitle());
                            session.setPassword(user.getArtist());
                            session.setRole(user.getAlbum());
                        }
                        // Runs once, after the loop, even when the array has no entries.
                        openMain();
                    } else {
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any other status text is shown in the full-screen popup, whose OK button
                    // also signs out of Google.
                    showErrorPopup(status);

                }

            } catch (JSONException e) {
                // A reply that is not a JSON object, or that lacks Status or Json, ends here with
                // only a stack trace, and the user stays on this screen.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Posts the auth body built by login(). On an OK status it fills accounts and starts the
     * for-you request; on any other status it shows the server's status text.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = HttpUtils.postData(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String status = jsonObject
                        .getString("Status");
                if (status.equals("OK")) {
                    JSONArray json_data = jsonObject.getJSONArray("Json");
                    int i;
                    // Proceeds only while the email is still marked valid by the click handler.
                    if (emailValid) {
                        if (result != null && result.length() != 0) {
                            // An OK status with an empty Json array shows the no_valid message and
                            // starts no further request.
                            if (json_data != null && json_data.length() != 0) {
                                for (i = 0; i < json_data.length(); i++) {
                                    JSONObject json = json_data.getJSONObject(i);
                                    Track user = new Track();
                                    // Maps server fields onto Track setters: ID to genre, userID
                                    // to title, password to artist and role to album. Only the
                                    // role goes into the session here, because login() already
                                    // stored the username and password.
                                    user.setGenre(json.getString("ID"));
                                    user.setTitle(json.getString("userID"));
                                    user.setArtist(json.getString("password"));
                                    user.setAlbum(json.getString("role"));
                                    session.setRole(user.getAlbum());
                                    // accounts is not cleared between clicks, so entries from
                                    // earlier successful logins stay ahead of new ones.
                                    // ForYouLoadTask attaches accounts.get(0) to every station.
                                    accounts.add(user);
                                }
                                allAccounts.addAll(accounts);

                                if (accounts != null) {
                                    // The for-you request uses the email typed in the field, not
                                    // the userID in the reply.
                                    String userId = emailField.getText().toString();
                                    loadForYou(userId);
                                }


                            } else {

                                Toast.makeText(LoginActivity.this,
                                        getString(R.string.no_valid), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(LoginActivity.this,
                                    getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

                        }
                    }
                } else {
                    // Restores full opacity, undoing the dimmed look set when the button was
                    // tapped.
                    loginButton.setAlpha(1);
                    Log.d("test", status.toString());
                    // The status is rendered as HTML. Tapping this view opens
                    // EmailVerificationActivity (see onCreate).
                    loginErrorView.setText(Html.fromHtml(status));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Second step of email login, called only from LoginTask once accounts has at least one entry.
     * ForYouLoadTask handles its reply.
     */
    private void loadForYou(String userId) {
        String urlForYou = "https://api.service.example/rest-api/foryouapi.php?actionType=getByForYouUserId";
        String body = buildUserIdBody(userId);
        new ForYouLoadTask().execute(urlForYou, body);
    }

    /**
     * The typed credentials go into the session before the server answers, so they stay stored
     * even if the server rejects the login.
     */
    private void login(String userId, String password) {
        session.setUsername(userId);
        session.setPassword(password);
        String urlInfo = "https://api.service.example/rest-api/userinfoapi.php?actionType=auth";
        String body = buildAuthBody(userId, password);
        new LoginTask().execute(urlInfo, body);
    }

    /**
     * Filled by LoginTask. ForYouLoadTask reads its first entry.
     */
    List<Track> accounts;
    /**
     * Collects the RadioGroup wrappers built by ForYouLoadTask, which are then copied into
     * displayedStations.
     */
    List<RadioGroup> favoriteStations;
    /**
     * Holds the "main" extra from the launching intent. backAction and signUpAction compare it
     * with "main", "home" and "login".
     */
    String source;
    SharedPreferences preferences;

    /**
     * Parses the for-you reply into stations. Unlike the other tasks, it checks for an empty
     * result before parsing and shows the no-connection toast in that case.
     */
    private class ForYouLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = HttpUtils.postData(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONObject jsonObject;
            if (result != null && result.length() != 0) {
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject
                            .getString("Status");
                    if (status.equals("OK")) {

                        JSONArray json_data = jsonObject.getJSONArray("Json");
                        int i;

                        for (i = 0; i < json_data.length(); i++) {
                            JSONObject json = json_data.getJSONObject(i);

                            Station foryou = new Station();
                            // Every station is tied to the first account. accounts is non-empty
                            // here because LoginTask calls loadForYou only after adding at least
                            // one entry.
                            foryou.setTrack(accounts.get(0));
                            foryou.setRadioType(json.getString("radio_type"));
                            foryou.setRadioImage(json.getString("radio_image"));
                            foryou.setRadioName(json.getString("radio_name"));
                            foryou.setStreamUrl(json.getString("radio_url"));
                            foryou.setStationId(json.getString("station_id"));
                            foryou.setCategoryName(json.getString("category_name"));

                            // Each station is wrapped in a RadioGroup whose description holds the
                            // entry's user_id and whose subtitle holds its station_id.
                            RadioGroup favorites = new RadioGroup();
                            favorites.setFavoriteStation(foryou);
                            favorites.setGroupDescription(json.getString("user_id"));
                            favorites.setGroupSubtitle(json.getString("station_id"));
                            favoriteStations.add(favorites);
                        }
                    } else {
                        Toast.makeText(LoginActivity.this,
                                status.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so stations parsed before a JSON error are still
                // copied. favoriteStations is not cleared, so a later call copies earlier entries
                // again.
                displayedStations.addAll(favoriteStations);
                if (emailValid) {

                    // Disabling the button stops another login from starting. No finish() is
                    // called, so this activity stays below MainActivity.
                    loginButton.setEnabled(false);
                    openMainFaded();
                }
            } else {
                Toast.makeText(LoginActivity.this,
                        getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    List<RadioGroup> displayedStations;

    /**
     * Used after Google sign-up. Unlike openMainFaded, it leaves the login button's look
     * unchanged.
     */
    private void openMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);

    }

    /**
     * Dims the button to 0.3 alpha, the same busy look set on click, then starts MainActivity.
     */
    private void openMainFaded() {
        loginButton.setAlpha((float) 0.3);
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);


    }


    /**
     * Takes a View so it can act as a click handler. It opens MainActivity for "main",
     * HomepageActivity for "home" and LandingPageActivity for any other value. source must be
     * non-null.
     */
    public void backAction(View v) {
        Intent intent;
        if (source.equals("main")) {
            intent = new Intent(LoginActivity.this, MainActivity.class);
        } else if (source.equals("home")) {
            intent = new Intent(LoginActivity.this, HomepageActivity.class);
        } else
            intent = new Intent(LoginActivity.this, LandingPageActivity.class);
        startActivity(intent);
    }


    /**
     * Signs out of Google before dismissing the error popup, so the account the server rejected
     * does not stay signed in. If sign-out fails, the popup stays open and a long toast is shown.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        popupWindow.dismiss();
                    } else {

                        Toast.makeText(LoginActivity.this, "Session not close"
                                , Toast.LENGTH_LONG).show();
                    }

                }
            });
        }


    };

    /**
     * Required because onCreate passes this activity to enableAutoManage as the failure listener.
     * Connection failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Inflates the Google error layout into a full-screen, focusable PopupWindow, shows it, wires
     * the OK button and sets the message. Any exception, such as a missing view, is only printed.
     */
    @SuppressLint("ResourceAsColor")
    private void showErrorPopup(String error_message) {
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.google_login_error_message,
                    (ViewGroup) findViewById(R.id.popup));
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

            popupWindow.showAtLocation(view, Gravity.FILL, 0, 0);

            okButton = (Button) view.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(okClickListener);

            TextView errorMsg = (TextView) view.findViewById(R.id.error_message);
            errorMsg.setText(error_message);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a successful Google sign-in into a sign-up request. The account email becomes userID,
     * the Google account id becomes the password, and phone, birth date, role, gender and user
     * type are fixed strings.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String userID = acct.getEmail();
            String password = acct.getId();
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // WifiInfo gives the IPv4 address as an int with the first octet in the low byte.
            int ip = wifiInfo.getIpAddress();

            String ipAddress = null;
            // A value of zero means Wi-Fi reports no address, and a fixed string is sent instead.
            if (ip != 0) {
                // Octets are read from low byte to high. For example, 0x0101A8C0 gives C0=192,
                // A8=168, 01=1, 01=1, so 192.168.1.1.
                ipAddress = String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));
            } else {
                ipAddress = "999.999.99.9";
            }
            String phoneNumber = "999-999-9999";
            String dateOfBirth = "9999";
            String role = "cognito";
            String gender = "gend-andG";
            String userType = "public";
            String urlSignUp = "https://api.service.example/rest-api/userinfoapi.php?actionType=newuser";
            String body = buildSignUpBody(userID, password, phoneNumber, dateOfBirth,
                    role, gender, userType, ipAddress);
            new SignUpTask().execute(urlSignUp, body);
        } else {
            // A failed or cancelled Google result only shows this toast, and no request is sent.
            Toast.makeText(LoginActivity.this, "Currenly Google sign-in failed..., Please create an account with CuckooRadio",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The session must exist before any task runs, since both the tasks and login() write to
        // it.
        session = new PreferenceStore(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferences.edit();
        // Requires the launching intent to carry extras. Its "main" extra names the calling screen
        // and is kept in source for backAction and signUpAction.
        source = getIntent().getExtras().getString("main");
        emailField = (EditText) findViewById(R.id.edittext_email);
        passwordField = (EditText) findViewById(R.id.edittext_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        emailErrorView = (TextView) findViewById(R.id.emailError);
        passwordErrorView = (TextView) findViewById(R.id.passError);
        loginErrorView = (TextView) findViewById(R.id.loginError);
       loginButton.setAlpha((float)1);
        forgotPasswordLink = (TextView) findViewById(R.id.textView_forgot_passwords);

        // googleApiClient is null on a fresh activity, so the client is built here with the email
        // scope requested. enableAutoManage ties its connect and disconnect to this activity's
        // lifecycle, with 6 as its client id.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            try {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getApplicationContext());
                builder.enableAutoManage(LoginActivity.this, 6, LoginActivity.this);
                builder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
                googleApiClient = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        signInButton = (ImageView) findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in activity's result comes back through onActivityResult with
                // RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        // Created before onCreate returns, so they exist before any click can start a task.
        accounts = new ArrayList<>();
        allAccounts = new ArrayList<>();
        favoriteStations = new ArrayList<>();
        displayedStations = new ArrayList<>();

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // The button is dimmed first and restored if either check fails. Both checks always run,
        // so both error messages update on every tap.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.loginButton.setAlpha((float) 0.3);
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // The email must fully match Android's EMAIL_ADDRESS pattern. A valid email clears
                // its error text.
                if (email == null || !(android.util.Patterns.EMAIL_ADDRESS).matcher(email).matches()) {
                    emailErrorView.setText(R.string.valid_emailid);
                    LoginActivity.this.loginButton.setAlpha((float)1);
                    emailValid = false;
                } else {
                    emailErrorView.setText(null);
                    emailValid = true;
                }

                // The password must be 6 to 15 characters inclusive. For example, 5 or 16
                // characters are rejected, while 6 or 15 are accepted.
                if (password == null || password.length() < 6 || password.length() > 15) {
                    passwordErrorView.setText(R.string.valid_password);
                    LoginActivity.this.loginButton.setAlpha((float)1);
                    passwordValid = false;
                } else {
                    passwordErrorView.setText(null);
                    passwordValid = true;
                }

                // The request is sent only when both checks pass on this tap.
                if (emailValid && passwordValid) {
                    login(email, password);

                }
            }
        });

        // The login error text doubles as a link to email verification.
        loginErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, EmailVerificationActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Passes the caller marker on to CreateAccountActivity. "login" and "home" are passed
     * unchanged, and any other value becomes "main".
     */
    public void signUpAction(View v) {
        Intent intent;
        if (source.equals("login")) {
            intent = new Intent(this, CreateAccountActivity.class);
            intent.putExtra("main", source);
        } else if (!source.equals("home")) {
            intent = new Intent(this, CreateAccountActivity.class);
            intent.putExtra("main", "main");
        } else {
            intent = new Intent(this, CreateAccountActivity.class);
            intent.putExtra("main", source);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Google sign-in intent
        if (requestCode == RC_SIGN_IN) {

            // resultCode is not checked. handleSignInResult decides from the parsed result's
            // isSuccess.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

}
