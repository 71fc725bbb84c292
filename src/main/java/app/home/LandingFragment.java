/*
 * Shows the landing screen: a Google sign-in image plus buttons that open the login and
 * account-creation screens. A successful Google sign-in turns the account's email and id, together
 * with the Wi-Fi IPv4 address, into a form-encoded registration query. NewUserTask posts that
 * query in the background. When the JSON reply is accepted, it stores user id, password and role
 * in the PreferenceStore and opens MainActivity; otherwise it shows the reply's status in a
 * full-screen popup. The googleApiClient built in onCreateView is shared by the sign-in click, the
 * sign-out after each successful result and the popup's OK button. onCreateView must therefore run
 * before any of these.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    Button loginButton, createAccountButton;
    /**
     * Assigned by showErrorPopup and dismissed by signOutListener; it stays null until a popup has
     * been shown.
     */
    private PopupWindow popupWindow;
    Button okButton;
    Activity activity;
    private ImageView signInImage;
    private GoogleApiClient googleApiClient;
    PreferenceStore sessionManager;

    /**
     * Attached to the popup's OK button. It signs the shared client out and closes the popup only
     * when sign-out reports success; on failure a toast appears and the popup stays open.
     */
    private View.OnClickListener signOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    private String buildRegistrationQuery(String userId,String password, String phoneNumber,String dateOfBirth,String role,String gender,String userType, String ipConfig){
        String query = null;
        try {
            query = URLEncoder.encode("userID", "UTF-8")+"="+URLEncoder.encode(userId, "UTF-8");
            query += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            query += "&" + URLEncoder.encode("phone_number", "UTF-8") + "=" + URLEncoder.encode(phoneNumber, "UTF-8");
            query += "&" + URLEncoder.encode("date_of_birth", "UTF-8") + "=" + URLEncoder.encode(dateOfBirth, "UTF-8");
            query += "&" + URLEncoder.encode("role", "UTF-8") + "=" + URLEncoder.encode(role, "UTF-8");
            query += "&" + URLEncoder.encode("gender", "UTF-8") + "=" + URLEncoder.encode(gender, "UTF-8");
            query += "&" + URLEncoder.encode("user_type", "UTF-8") + "=" + URLEncoder.encode(userType, "UTF-8");
            query += "&" + URLEncoder.encode("ipconfig", "UTF-8") + "=" + URLEncoder.encode(ipConfig, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return query;
    }
    /**
     * Called from onActivityResult with the result of the sign-in intent; both branches report to
     * the user only through toasts or the registration task.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // The account email is sent as the user id and the account id as the password, so the
            // same Google account always produces the same credentials.
            String email = acct.getEmail();
            String password = acct.getId();
            WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // WifiInfo packs the IPv4 address into an int with the first octet in the lowest byte.
            int ip = wifiInfo.getIpAddress();

            String ipAddress = null;
            if ( ip != 0 ) {
                ipAddress = String.format(
                        "%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff) );
            }else{
                // A zero address means Wi-Fi has no IPv4 address; this fixed string is sent
                // instead, so the ipconfig field is never null and encoding cannot fail.
                ipAddress ="999.999.99.9";
            }
            // The Google account supplies no phone, birth date, role, gender or user type, so
            // fixed values fill those fields.
            String query = buildRegistrationQuery(email, password, "999-999-9999", "9999", "cognito", "gend-andG", "public", ipAddress);
            NewUserTask newUserTask = new NewUserTask();
            // Element 0 is the endpoint and element 1 the request body, matching how
            // doInBackground reads params.
            newUserTask.execute(new String[]{
                    "https://api.example/webservice/public/rest-api/userinfoapi.php?actionType=newuser", query});

            // Signs out as soon as the request has been started; the request itself does not use
            // the Google session. Only a failed sign-out is reported.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (!status.isSuccess()) {
                        Toast.makeText(getActivity(), "Session not close", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "Currenly Google sign-in failed..., Please create an account with CuckooRadio", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the error layout into a full-screen focusable popup, points its OK button at
     * signOutListener and shows the message. It uses the activity field set in onCreateView. Any
     * exception is printed and swallowed, in which case no popup appears.
     */
    @SuppressLint("ResourceAsColor")
    private void showErrorPopup(String errorMessage){
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupView = layoutInflater.inflate(R.layout.google_login_error_message, (ViewGroup) activity.findViewById(R.id.popup));

            popupWindow = new PopupWindow(
                    popupView,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

            popupWindow.showAtLocation(popupView, Gravity.FILL, 0, 0);

            okButton = popupView.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(signOutListener);
            TextView errorMsg=popupView.findViewById(R.id.error_message);
            errorMsg.setText(errorMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks Wi-Fi and mobile as connected by matching each network's type name case-insensitively.
     * It then calls the matching IP getter for each connected type, so both getters run when both
     * networks are up.
     */
    private void checkNetworkConnectivity(){
        boolean WIFI = false;
        boolean MOBILE = false;
        ConnectivityManager CM = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = CM.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    WIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    MOBILE = true;
        }
        if (WIFI == true) {
            getWifiIpAddress();
        }
        if (MOBILE == true) {
            getLocalIpAddress();
        }
    }
    /**
     * Posts params[1] to the URL in params[0] through HttpUtils.postData off the main thread;
     * onPostExecute then handles the reply on the main thread.
     */
    private class NewUserTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.postData(params[0], params[1]);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            // The fragment may have been detached while the request ran. getActivity() is then
            // null, and the toast, popup and startActivity below would fail.
            if (getActivity() == null) {
                return;
            }
            JSONObject jsonObject = null;
            try {
                // A reply that is not a JSON object with a string "Status" throws JSONException,
                // which is only printed, so the user sees nothing.
                jsonObject = new JSONObject(s);
                JSONArray jsonArray = null;
                String status = jsonObject.getString("Status");
                // A fresh registration and the already-registered message are both treated as
                // success, so a returning Google user is logged in with the credentials the server
                // sends back.
                if(status.equals("OK")||status.equals("This user Id is already registered,Please use a different email")) {
                        jsonArray = jsonObject.getJSONArray("Json");
                        if (s != null && s.length() != 0) {
                            // Each element overwrites the same three preferences, so the last
                            // entry wins; Track only carries the three strings here.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Track user = new Track();
                                user.setTitle(jsonObject1.getString("userID"));
                                user.setArtist(jsonObject1.getString("password"));
                                user.setAlbum(jsonObject1.getString("role"));
                                sessionManager.setUsername(user.getTitle());
                                sessionManager.setPassword(user.getArtist());
                                sessionManager.setRole(user.getAlbum());
                            }
                            // Runs even when the array is empty, which leaves the stored session
                            // unchanged.
                            openMainActivity();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                } else {
                    // Any other status text is shown verbatim in the popup.
                    showErrorPopup(status);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }
    /**
     * Order matters: activity and sessionManager are set before anything can reach showErrorPopup
     * or NewUserTask, and googleApiClient is built before the sign-in click listener can use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity=getActivity();
        View view = inflater.inflate(R.layout.activity_landing_page3, container, false);
        sessionManager = new PreferenceStore(getActivity());
        checkNetworkConnectivity();

        // for Google Login
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        GoogleSignInOptions gso = gsoBuilder.build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        // Auto-management ties the client's connection to the activity's lifecycle under client id
        // 5, and connection failures are passed to onConnectionFailed on this fragment.
        builder.enableAutoManage(getActivity(), 5, this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        googleApiClient = builder.build();

        signInImage = view.findViewById(R.id.sign_in_button);
        signInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(signIntent, 1);
            }
        });
        loginButton = view.findViewById(R.id.btn_login_home);
        createAccountButton = view.findViewById(R.id.btn_create_home);
        // Restores full opacity each time the view is created, undoing the dimming the click
        // handlers apply.
        loginButton.setAlpha(1);
        createAccountButton.setAlpha(1);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setAlpha(0.3f);
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                intent.putExtra("main","login");
                startActivity(intent);
            }
        });
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccountButton.setAlpha(0.30f);

                Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
                intent.putExtra("main","test");
                startActivity(intent);

            }
        });
        return view;
    }
        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are left to the superclass only.
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from the Google sign-in intent started with request code 1
        if (requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }
    /**
     * Connection failures are ignored without any message to the user.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    // get ip address when we use mobile data for sign in
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Current IP", ex.toString());
        }
        return null;
    }
    // get ip address when we use wifi for signin
    public String getWifiIpAddress() {
        WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        String ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        return ipAddress;
    }


}
