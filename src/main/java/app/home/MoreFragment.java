/*
 * Shows the account screen, with login, signup and Google sign-in buttons. Login and signup open
 * their own activities. Google sign-in starts a sign-in intent with request code 3, and
 * onActivityResult passes the result to handleSignInResult. On success, the account email, account
 * id and device Wi-Fi address are form-encoded and posted by UserRegisterTask, and the Google
 * session is signed out. The task parses the JSON reply: an accepted status saves the role,
 * username and password in PreferenceStore and opens MainActivity; any other status shows a
 * full-screen popup whose OK button signs out and closes it.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.CreateAccountActivity;
import com.sybeto.android.cuckooradio.activities.LoginActivity;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.model.Track;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends  Fragment implements GoogleApiClient.OnConnectionFailedListener {


    /**
     * Built in onCreateView. It is used by the sign-in intent, by the sign-out after a successful
     * sign-in, and by the popup's OK listener.
     */
    private GoogleApiClient googleApiClient;
    private ImageView signInButton;
    Button signupButton;
    /**
     * Created by showErrorPopup and dismissed by okClickListener once sign-out succeeds.
     */
    private PopupWindow popupWindow;
    Button loginButton,okButton;
    PreferenceStore userSession;
    /**
     * Captured in onCreateView. showErrorPopup uses it to get the inflater and look up the popup
     * root.
     */
    Activity activity;


    public MoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();

        View rootView = inflater.inflate(R.layout.homepage_more, container, false);
        userSession = new PreferenceStore(getActivity());

        loginButton = (Button)rootView.findViewById(R.id.homepage_login);
        signupButton = (Button)rootView.findViewById(R.id.homepage_signup);

        // Configure Google sign-in and the API client.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            // requestEmail makes the account email available, and handleSignInResult uses it as
            // the user id.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            try {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
                // Auto-manage ties connect and disconnect to the host activity's lifecycle and
                // reports failures to onConnectionFailed. The client id 2 must not already be in
                // use by an auto-managed client on that activity, or the builder throws; the catch
                // below only logs that.
                builder.enableAutoManage(getActivity(), 2, this);
                builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);
                googleApiClient = builder.build();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        signInButton = (ImageView)rootView.findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 must match the check in onActivityResult.
                Intent googleSignInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(googleSignInIntent, 3);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dims the button as tap feedback; nothing here restores the alpha.
                loginButton.setAlpha(.3f);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("main", "home");
                startActivity(intent);
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signupButton.setAlpha(.3f);
                Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
                intent.putExtra("main","home");
                startActivity(intent);
            }
        });


        return rootView;
    }

    /**
     * Connection failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only the Google sign-in request is handled here; other codes are left to the super call.
        if (requestCode == 3) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    private String buildRegistrationParams(String userId, String password, String phoneNumber, String dateOfBirth, String role,
                                                String gender, String userType, String ipAddress ){


        String parameter = null;
        try {
            parameter = URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
            parameter += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            parameter += "&" + URLEncoder.encode("phone_number", "UTF-8") + "=" + URLEncoder.encode(phoneNumber, "UTF-8");
            parameter += "&" + URLEncoder.encode("date_of_birth", "UTF-8") + "=" + URLEncoder.encode(dateOfBirth, "UTF-8");
            parameter += "&" + URLEncoder.encode("role", "UTF-8") + "=" + URLEncoder.encode(role, "UTF-8");
            parameter += "&" + URLEncoder.encode("gender", "UTF-8") + "=" + URLEncoder.encode(gender, "UTF-8");
            parameter += "&" + URLEncoder.encode("user_type", "UTF-8") + "=" + URLEncoder.encode(userType, "UTF-8");
            // The device address is sent under the key ipconfig.
            parameter += "&" + URLEncoder.encode("ipconfig", "UTF-8") + "=" + URLEncoder.encode(ipAddress, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return parameter;
    }

    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            // Signed in successfully, register the account with the server.


            GoogleSignInAccount acct = result.getSignInAccount();

            // The account email becomes the user id, and the Google account id is sent in the
            // password field.
            String email = acct.getEmail();
            String password = acct.getId();

            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo returns the IPv4 address as an int, with the first octet in the lowest
            // byte, and 0 when there is no address.
            int ip = wifiInfo.getIpAddress();
            String ipAddress = null;

            if (ip != 0) {
                ipAddress = String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));

            } else {
                // Couldn't find the local ip address wifi maybe turned off
                ipAddress = "999.999.99.9";
            }

            // Arguments map in order to phone number, date of birth, role, gender, user type and
            // IP address; these fixed values fill the fields that Google sign-in does not provide.
            String parameters = buildRegistrationParams(email, password, "999-999-9999", "9999", "cognito", "gend-and" +
                    "G", "public", ipAddress);

            UserRegisterTask registerTask = new UserRegisterTask();
            // The URL becomes params[0] and the encoded body becomes params[1] in doInBackground.
            registerTask.execute("https://radio.example/icrwebservice/cuckooradio/public/rest-api/userinfoapi.php?actionType=newuser",
                    parameters);

            // Sign out from google
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // Sign-out starts right after the request is launched, without waiting for the
                    // server reply; only a failed sign-out is reported.
                    if (!status.isSuccess()) {
                        Toast.makeText(getActivity(), "Session not close", Toast.LENGTH_LONG).show();
                    }
                }
            });


        } else {
            Toast.makeText(getActivity(), "Currenly Google sign-in failed..., Please create an account with CuckooRadio ", Toast.LENGTH_LONG).show();


        }
    }

    @SuppressLint("ResourceAsColor")
    private void showErrorPopup( String message ) {

        // Any failure while building or showing the popup is only logged, so the user then sees no
        // message.
        try {

            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) activity .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.google_login_error_message,(ViewGroup)activity  .findViewById(R.id.popup));
            // create a full-screen, focusable PopupWindow
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // display the popup filling the screen
            popupWindow.showAtLocation(layout, Gravity.FILL, 0, 0);

            okButton = (Button) layout.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(okClickListener);
            TextView errorText = (TextView) layout.findViewById(R.id.error_message);
            errorText.setText(message);


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the popup open until Google sign-out succeeds; if sign-out fails, the popup stays and
     * a toast is shown.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {

        public void onClick(View v) {


            // Sign out from google, then close the popup
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        popupWindow.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Session not close", Toast.LENGTH_LONG).show();
                    }
                }
            });


        }

    };

    /*
    * Connects to the web server to register the user
    * and stores the returned account details.
    */
    private class UserRegisterTask extends AsyncTask<String, Void, String> {
        /**
         * doInBackground runs on a worker thread, and onPostExecute runs on the main thread with
         * its return value.
         */
        protected void onPreExecute() {

            super.onPreExecute();
        }
        protected String doInBackground(String... params) {
            String data = HttpUtils.postData(params[0], params[1]); //Get the data from web-server


            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops if the fragment has been detached before the reply arrives, since the UI calls
            // below need an activity.
            if (getActivity() == null) {
                return;
            }

            try {
                // returns the data
                JSONObject jsonData = new JSONObject(result);
                //Get the status
                String status = jsonData.getString("Status");
                // Two exact status strings count as success: OK and the server's
                // already-registered message. An existing account is therefore logged in just like
                // a new one.
                if (status.equals("OK") || status.equals("This user Id is already registered,Please use a different email")) {

                    JSONArray data = jsonData.getJSONArray("Json");
                    if (result == null || result.length() == 0) {
                        Toast.makeText(getActivity(), getString( R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Each record overwrites the same session fields, so with several records the
                    // last one wins. Track is only a holder here: title carries userID, artist
                    // carries password and album carries role.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        Track user = new Track();
                        user.setTitle(c.getString("userID"));
                        user.setArtist(c.getString("password"));
                        user.setAlbum(c.getString("role"));


                        userSession.setRole(user.getAlbum());
                        userSession.setUsername(user.getTitle());
                        userSession.setPassword(user.getArtist());


                    }

                    // Opens the main screen after the loop, even when the array was empty.
                    openMainActivity();
                }
                else{
                    // Any other status text is shown verbatim in the popup.
                    showErrorPopup(status);
                }

            } catch (JSONException e) {
                // A malformed reply is only logged and nothing is shown to the user.
                e.printStackTrace();
            }
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

}
