/*
 * Shows a searchable list of radio stations fetched from a server, with login, sign-up and Google
 * sign-in entry points, for a visitor who is not yet logged in. onCreateView builds the views and
 * the Google client, then starts RadioLoadTask, whose JSON result fills allRadioItems and the
 * visible radioItems that filterRadios narrows as the search text changes. A Google sign-in comes
 * back through onActivityResult to handleSignInResult, which posts a registration through
 * RegisterUserTask. That task either stores the returned user in PreferenceStore and opens
 * MainActivity, or shows showErrorPopup, whose OK button signs out of Google.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.radio.adapter.StationManageAdapter;
import app.radio.model.RadioGroup;
import app.radio.model.Station;
import app.radio.model.Track;
import app.radio.net.HttpUtils;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection-failure listener so it can be passed to enableAutoManage when the
 * Google client is built.
 */
public class HomeFragment3 extends Fragment implements GoogleApiClient.OnConnectionFailedListener  {
    /**
     * Cached in onCreateView; showErrorPopup uses it for the inflater service and the popup root
     * lookup.
     */
    Activity activity;
    ListView radioList;
    StationManageAdapter adapter;
    ProgressBar progressBar;
    Button loginButton,signupButton,okButton;
    /**
     * Rows currently bound to the list; filterRadios clears and refills it, so it is always a
     * subset of allRadioItems.
     */
    List<RadioGroup> radioItems;
    /**
     * Full set of loaded rows; filtering reads from it and never changes it.
     */
    List<RadioGroup> allRadioItems;
    PreferenceStore userSession;
    SwipeRefreshLayout swipeRefresh = null;
    private ImageView signInButton;
    private GoogleApiClient googleApiClient;
    /**
     * Created by showErrorPopup and dismissed by signOutListener, so the OK button only works
     * after a popup has been shown.
     */
    private PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity =getActivity();
        View view = inflater.inflate(R.layout.homepage_top_radio, container, false);
        setHasOptionsMenu(true);
        userSession = new PreferenceStore(getActivity());
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.homepage_swipeRefreshLayoutList);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        radioList = (ListView) view.findViewById(R.id.homepage_list_radio);
        radioList.setItemsCanFocus(true);
        // The footer is added before any adapter is set.
        View footer_view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_top_radio_footer, null);
        radioList.addFooterView(footer_view);
        progressBar = (ProgressBar) view.findViewById(R.id.homepage_progressBar);
        loginButton = (Button) view.findViewById(R.id.homepage_login);
        signupButton = (Button) view.findViewById(R.id.homepage_signup);

        // A client kept from an earlier view of the same fragment instance is reused if it is
        // still connected. Otherwise a new one is built with email scope.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            GoogleSignInOptions.Builder googleBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            googleBuilder.requestEmail();
            GoogleSignInOptions signInOptions = googleBuilder.build();
            try {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
                // Auto-manage ties the client's connect and disconnect to the host activity's
                // lifecycle.
                builder.enableAutoManage(getActivity(), this);
                builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);
                googleApiClient = builder.build();
            } catch( Exception e){
                e.printStackTrace();
            }
        }
        signInButton = (ImageView) view.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // Request code 1 is the value onActivityResult checks to route the result to
                // handleSignInResult.
                startActivityForResult(signInIntent, 1);
            }
        });


        radioItems = new ArrayList<RadioGroup>();
        allRadioItems = new ArrayList<RadioGroup>();
        // radioItems is still empty here; the real copy into allRadioItems is made in
        // RadioLoadTask.onPostExecute.
        allRadioItems.addAll(radioItems);
        List<Station> stations = new ArrayList<>();
        String user = userSession.getUsername();
        //check network
        if (HttpUtils.isNetworkConnected(getActivity())) {
            // Without a network only a toast is shown and the list stays empty until the view is
            // created again.
            new RadioLoadTask().execute("https://api.example/rest-api/radioapi.php?actionType=getAllRadioByRadioSorting");
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }


        // Pull-to-refresh starts no new request here. It only hides the refresh indicator 3000 ms
        // after the gesture.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        // Tapping any row opens LoginActivity, the same as the login button, and dims that button
        // to 30% opacity.
        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loginButton.setAlpha(0.3f);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("main", "home");
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setAlpha(0.3f);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("main", "home");
                startActivity(intent);
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signupButton.setAlpha(0.3f);
                Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
                intent.putExtra("main", "home");
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request started from signInButton uses code 1; other results are
        // left to the superclass.
        if (requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        // The search action view comes from the menu item just inflated, so R.menu.search must
        // define R.id.search with a SearchView action view.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView.setQueryHint(getResources().getString(R.string.search));

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search and clears the query. The empty text reaches
                // onQueryTextChange and restores the full list through filterRadios("").
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                String text = newText.toLowerCase(Locale.getDefault());
                filterRadios(text);
                // Returning false leaves SearchView's own handling of text changes in place; the
                // list is already updated by filterRadios.
                return false;
            }


            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so the list stays filtered by the
                // typed text and no search intent is started.
                return true;
            }

        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerForContextMenu(radioList);
    }

    /**
     * Matches case-insensitively on the station name as a substring. For example, "fm" keeps "Jazz
     * FM" and "fm radio" but not "Rock". An empty string copies back every row.
     */
    public void filterRadios(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        radioItems.clear();
        if (charText.length() == 0) {
            radioItems.addAll(allRadioItems);
        } else {
            for (RadioGroup r : allRadioItems) {
                String name = r.getFavoriteStation().getRadioName();
                name = name.toLowerCase(Locale.getDefault());
                if (name.contains(charText)) {
                    radioItems.add(r);
                }
            }
        }
        refreshRadioList();
    }

    /**
     * A non-empty list gets a new adapter. An empty one only notifies the existing adapter and
     * shows the server_late toast, which also happens when a search matches nothing.
     */
    public void refreshRadioList() {
        if (radioItems != null && !radioItems.isEmpty()) {
            adapter = new StationManageAdapter(getActivity(), R.layout.lsv_item_list_radio, radioItems);
            radioList.setAdapter(adapter);
        } else if (getActivity() != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(getActivity(), getString(R.string.server_late), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Fetches the station list off the main thread; onPreExecute and onPostExecute run on the main
     * thread and update the views.
     */
    private class RadioLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the only argument read; execute is called with a single URL.
            String urlString = params[0]; // URL to call
            return HttpUtils.fetchUrl(urlString);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // After detachment the result is dropped and the progress bar is left as it is.
            if (getActivity() == null) {
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);
            if (result != null && result.length() != 0) {
                try {
                    JSONObject radioObject = new JSONObject(result);
                    // Expects an object whose "Json" key holds the array of stations. A missing
                    // key throws and ends in the catch below.
                    JSONArray radioListArray = radioObject.getJSONArray("Json");

                    // An empty array shows nothing and gives no toast; the progress bar is already
                    // hidden.
                    if (radioListArray.length() != 0) {

                        for (int i = 0; i < radioListArray.length(); i++) {
                            JSONObject obj = radioListArray.getJSONObject(i);
                            Station station = new Station();
                            station.setRadioType(obj.getString("radio_type"));
                            station.setRadioImage(obj.getString("radio_image"));
                            station.setRadioName(obj.getString("radio_name"));
                            station.setRadioUrl(obj.getString("radio_url"));
                            station.setStationId(obj.getString("station_id"));
                            // Every loaded station is marked "Online", whatever the server sends.
                            station.setConnectionType("Online");
                            station.setCategoryName(obj.getString("category_name"));
                            RadioGroup item = new RadioGroup();
                            item.setFavoriteStation(station);
                            // Both the group description (user_id) and subtitle (station_id) come
                            // from the same JSON object as the station.
                            item.setGroupDescription(obj.getString("user_id"));
                            item.setGroupSubtitle(obj.getString("station_id"));
                            radioItems.add(item);
                        }
                        // radioItems is empty before this loop, so after it both lists hold the
                        // same rows. If a field is missing mid-loop, the rows already added stay
                        // in radioItems but are never copied or shown.
                        allRadioItems.addAll(radioItems);
                        refreshRadioList();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Attached to the error popup's OK button. The popup closes only after Google sign-out
     * succeeds; otherwise a toast is shown and the popup stays open.
     */
    private View.OnClickListener signOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess())
                        popupWindow.dismiss();
                    else
                        Toast.makeText(getActivity(), "Session not close", Toast.LENGTH_LONG).show();
                }

            });
        }
    };

    @SuppressLint("ResourceAsColor")
    private void showErrorPopup(String message) {
        try{
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.google_login_error_message,
                (ViewGroup) activity.findViewById(R.id.popup));
        // Full-screen and focusable, so the popup takes input until it is dismissed.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(layout, Gravity.FILL, 0, 0);
        okButton = (Button) layout.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(signOutListener);
        TextView messageView=(TextView) layout.findViewById(R.id.error_message);
        messageView.setText(message);}
        catch(Exception e){
            e.printStackTrace();
        }
        }

    private String encodeUserParams(String username, String password,String mobile, String dob,String role,String gender,String usertype,String ipconfig) {

        //encode params
        String urlParams = null;
        try {
            urlParams = URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
            urlParams += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            urlParams += "&" + URLEncoder.encode("phone_number", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");
            urlParams += "&" + URLEncoder.encode("date_of_birth", "UTF-8") + "=" + URLEncoder.encode(dob, "UTF-8");
            urlParams += "&" + URLEncoder.encode("role", "UTF-8") + "=" + URLEncoder.encode(role, "UTF-8");
            urlParams += "&" + URLEncoder.encode("gender", "UTF-8") + "=" + URLEncoder.encode(gender, "UTF-8");
            urlParams += "&" + URLEncoder.encode("user_type", "UTF-8") + "=" + URLEncoder.encode(usertype, "UTF-8");
            urlParams += "&" + URLEncoder.encode("ipconfig", "UTF-8") + "=" + URLEncoder.encode(ipconfig, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlParams;
    }

    /**
     * Posts params[1] as the body to the URL in params[0] and returns the server's response text.
     */
    private class RegisterUserTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0]; // URL to call
            String urlParameters = params[1];
            return HttpUtils.postData(urlString, urlParameters);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            try {
                JSONObject userObject = new JSONObject(result);
                String resultMessage = userObject.getString("Status");
                // An "OK" status and this exact already-registered message are both treated as
                // success, so an existing account logs in the same way as a new one.
                if (resultMessage.equals("OK") || resultMessage.equals("This user Id is already registered,Please use a different email")) {
                    JSONArray UsersListArray = userObject.getJSONArray("Json");

                    if (result != null && result.length() != 0) {
                        // Each user in the array overwrites the same session fields, so the last
                        // entry wins. Title, artist and album here carry userID, password and
                        // role.
                        for (int i = 0; i < UsersListArray.length(); i++) {
                            JSONObject obj = UsersListArray.getJSONObject(i);
                            Track track = new Track();
                            track.setTitle(obj.getString("userID"));
                            track.setArtist(obj.getString("password"));
                            track.setAlbum(obj.getString("role"));

                            //store in the session
                            userSession.setUsername(track.getTitle());
                            userSession.setPassword(track.getArtist());
                            userSession.setRole(track.getAlbum());
                        }
                        openMainScreen();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any other status text is shown as-is in the error popup.
                    showErrorPopup(resultMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, the Google email becomes the user id and the Google account id becomes the
     * password field of the registration request.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            String userId = account.getEmail();
            String userPassword=account.getId();
            WifiManager wm = (WifiManager) (getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            String ip = null;
            int ipAddress = wm.getConnectionInfo().getIpAddress();
            // Zero means no Wi-Fi address is known; a fixed string is sent instead of a formatted
            // address.
            if(ipAddress == 0) {
                ip = "999.999.99.9";
            }
            else {
                ip = String.format("%d.%d.%d.%d",
                        (ipAddress & 0xff),
                        (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff),
                        (ipAddress >> 24 & 0xff));
            }
            //register the user from here
            String registerParams = encodeUserParams(userId, userPassword, "999-999-9999","9999", "cognito","gend-andG","public",ip);
            // The registration runs independently of the sign-out below. The app's own session
            // comes from the server response, not from the Google account.
            new HomeFragment3.RegisterUserTask().execute("https://api.example/rest-api/userinfoapi.php?actionType=newuser",registerParams);
            // The Google session is ended right away; only a failure to sign out is reported.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {

                    if (!status.isSuccess())
                        Toast.makeText(getActivity(), "Session not close", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Currenly Google sign-in failed..., Please create an account with CuckooRadio ", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens MainActivity on top of the current activity without finishing it.
     */
    private void openMainScreen() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

}
