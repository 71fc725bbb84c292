/*
 * Account and settings screen: it shows the stored username and wires each row to a web page,
 * another screen, or a "coming soon" toast. Tapping the user details opens a full-screen popup
 * whose logout button clears the default shared preferences and restarts at the landing page in a
 * fresh task. A startup switch saves a per-user flag and, while on, runs a timer that copies the
 * playing station's details into PreferenceStore every 10 seconds. The listeners share state set
 * up in onCreateView (prefsEditor, activity, username), so none of them can fire before it runs. A
 * Google sign-in client is auto-managed against the host activity and released in onPause.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.FacebookAccountActivity;
import com.sybeto.android.cuckooradio.activities.LandingPageActivity;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.activities.ResetLocationActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.Timer;
import java.util.TimerTask;

public class AccountFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * Wraps per-user settings and the saved station fields; it is created in onCreateView.
     */
    PreferenceStore userPreferences;
    SharedPreferences prefs;
    /**
     * A single editor on the default preferences, reused by both the logout listener and the
     * switch-off branch.
     */
    SharedPreferences.Editor prefsEditor;


    SwitchCompat startupSwitch;
    /**
     * Cached in onCreateView so that the listeners can build intents and views from it.
     */
    Activity activity;
    ViewGroup  appVersionRow, privacyRow, termsRow, facebookRow, resetLocationRow, helpRow,
               restorePurchaseRow, aboutRadioRow, updateRow;
    RelativeLayout rateRadioRow;
    TextView userNameView;
    LinearLayout userDetails;
    Button upgradeButton, okButton,logoutButton;


    /**** Google sign-in ***/
    private GoogleSignInOptions signInOptions;

    /**
     * Built anew in each onCreateView and stopped and disconnected in onPause.
     */
    private GoogleApiClient googleApiClient;

    /***popup window - Logout***/
    private PopupWindow popupWindow;

    /** The save timer of the startup switch: one for the app, so switching off stops it from any screen. */
    static Timer saveTimer;



/**
 * Any failure while inflating or showing the popup is caught below, and the screen stays as it was
 * with no popup.
 */
@SuppressLint("ResourceAsColor")
private void showLogoutPopup() {

    try {

        // We need to get the instance of the LayoutInflater
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When R.id.popup is found in the activity, the layout is attached to it and that parent
        // is what gets returned; otherwise the inflated layout itself is returned.
        View layout = inflater.inflate(R.layout.activity_logout,
                (ViewGroup) activity.findViewById(R.id.popup));

        // The final true makes the popup focusable, so it receives touches and the back key while
        // it is shown.
        popupWindow = new PopupWindow(
                layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // FILL gravity at offset 0,0 together with MATCH_PARENT size makes the popup cover the
        // whole window.
        popupWindow.showAtLocation(layout, Gravity.FILL, 0, 0);

        okButton = (Button) layout.findViewById(R.id.btn_ok);
        // The OK button only closes the popup, leaving the account untouched.
        okButton.setOnClickListener(okClickListener);

        logoutButton = (Button) layout.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(logoutClickListener);


    } catch (Exception e) {
        e.printStackTrace();
    }

}

/**
 * Closes the logout popup and does nothing else.
 */
private View.OnClickListener cancelClickListener = new View.OnClickListener() {
    public void onClick(View v)
    {
        popupWindow.dismiss();
    }
};

/**
 * Swallows a click without doing anything.
 */
private View.OnClickListener noOpClickListener = new View.OnClickListener() {
    public void onClick(View v)
    {
    }
};

    /*******************logout popup window **********************/
    private View.OnClickListener okClickListener = new View.OnClickListener() {

        public void onClick(View v)
        {
            popupWindow.dismiss();

        }
    };



    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        public void onClick(View v)
        {
            popupWindow.dismiss();

            // When audio is playing, MainActivity is told through setRadioServiceRunning(false)
            // before the preferences are wiped.
            if(RadiophonyService.getInstance().isPlaying()){
                ((MainActivity)getActivity()).setRadioServiceRunning(false);
            }

            // clear removes every key in the default preferences, including the station keys the
            // switch-off branch removes one by one; apply writes them out asynchronously.
            prefsEditor.clear();
            prefsEditor.apply();
            Intent logoutIntent = new Intent(activity, LandingPageActivity.class);
            // CLEAR_TASK together with NEW_TASK starts the landing page as the only activity in
            // its task, so the back key cannot reach the account screens.
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.finish();
            startActivity(logoutIntent);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for the listeners, which call it later when the fragment may no longer give back
        // a host right away.
        activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_account,container, false);

        ((MainActivity)getActivity()).getSupportActionBar().show();

        userPreferences = new PreferenceStore(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();

        //Account details
        userNameView = (TextView) view.findViewById(R.id.user_name);
        // Kept final because the switch listener captures it; it is the key under which the
        // startup flag is stored.
        final String username = userPreferences.getUsername();
        userNameView.setText(username);

        userDetails = (LinearLayout)view.findViewById(R.id.user_details);


        upgradeButton = (Button)view.findViewById(R.id.btn_upgrade);
        // The upgrade button starts faded at 0.3 alpha and becomes fully opaque on its first tap.
        upgradeButton.setAlpha(0.3f);
        appVersionRow = (ViewGroup)view.findViewById(R.id.app_version);
        privacyRow    = (ViewGroup)view.findViewById(R.id.privacy);
        termsRow      = (ViewGroup)view.findViewById(R.id.terms);
        aboutRadioRow = (ViewGroup)view.findViewById(R.id.about_radio);
        restorePurchaseRow = (ViewGroup)view.findViewById(R.id.restore_purchase);
        helpRow       = (ViewGroup)view.findViewById(R.id.help);
        resetLocationRow = (ViewGroup)view.findViewById(R.id.reset_location);

        facebookRow = (ViewGroup)view.findViewById(R.id.facebook);

        startupSwitch = (SwitchCompat)view.findViewById(R.id.switchButton);

        updateRow = (ViewGroup)view.findViewById(R.id.update);

        rateRadioRow = (RelativeLayout)view.findViewById(R.id.rate_radio);

        // Build a GoogleSignInOptions object to configure the sign-in request.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Asks for the account's email address in addition to the default sign-in scopes.
        gsoBuilder.requestEmail();

        signInOptions = gsoBuilder.build();


        // Create the Google API client with the sign-in API.
       GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
       // Auto-manage ties connect and disconnect to the activity's lifecycle and sends failures to
       // onConnectionFailed; only one client can be auto-managed per activity under the default
       // id, which is why onPause releases it.
       builder.enableAutoManage(getActivity(),this);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);
        googleApiClient = builder.build();


        //logout
        userDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLogoutPopup();
            }
        });

        //upgrade - coming soon
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeButton.setAlpha(1.0f);
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
            }
        });




        //view webpage - app versions
        appVersionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webP = new Intent(Intent.ACTION_VIEW);
                webP.setData(Uri.parse("http://www.app-site.example/app-version/"));
                startActivity(webP);
            }
        });

        //view webpage - privacy policy
        privacyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webP = new Intent(Intent.ACTION_VIEW);
                webP.setData(Uri.parse("http://www.app-site.example/privacy-policy/"));
                startActivity(webP);
            }
        });

        //view webpage - terms of use
        termsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webP = new Intent(Intent.ACTION_VIEW);
                webP.setData(Uri.parse("http://www.app-site.example/terms-of-use/"));
                startActivity(webP);
            }
        });

        //open the about page
        aboutRadioRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AboutFragment aboutFragment = new AboutFragment();
                aboutFragment.setArguments(new Bundle());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Swaps the shared container over to the about screen.
                transaction.replace( R.id.frame_container, new AboutFragment());
                transaction.commit();
            }
        });

        //rate the radio
        rateRadioRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
            }
        });

        //restore purchase
        restorePurchaseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
            }
        });

        //view webpage - help
        helpRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webP = new Intent(Intent.ACTION_VIEW);
                webP.setData(Uri.parse("http://www.app-site.example/help/"));
                startActivity(webP);
            }
        });


        //reset location
        resetLocationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ResetLocationActivity.class);

                startActivity(intent);
            }
        });

        //open facebook account screen
        facebookRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FacebookAccountActivity.class);

                startActivity(intent);
            }
        });

        //startup switch status
        String startupStatus = userPreferences.getStartupStatus(username);
        // Only the exact value "1" checks the switch; any other stored value leaves the switch in
        // its layout default.
        if (startupStatus.equals("1")){
           startupSwitch.setChecked(true);
        }

        // Add listener to save the flag into preferences
        startupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){

                    // Stored under this user's name, so each account keeps its own startup
                    // setting.
                    userPreferences.setStartupStatus(username, "1");

                    // First run is immediate, then every 10*1000 ms, which is 10 s, on the Timer's
                    // own thread. It runs until the switch is turned off.
                    saveTimer = new Timer();
                    saveTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // While audio is playing, each tick copies six station fields from the
                            // service into PreferenceStore, so the last station played is kept.
                            if(RadiophonyService.getInstance().isPlaying()){
                                String name = RadiophonyService.getStation().getRadioName();
                                String radioType = RadiophonyService.getStation().getRadioType();
                                String categoryName = RadiophonyService.getStation().getCategoryName();
                                String url  =  RadiophonyService.getStation().getRadioUrl();
                                String imageUrl = RadiophonyService.getStation().getRadioImage();
                                String status = RadiophonyService.getStation().getConnectionType();

                                userPreferences.setName(name);
                                userPreferences.setRadioType(radioType);
                                userPreferences.setCategoryName(categoryName);
                                userPreferences.setUrl(url);
                                userPreferences.setRadioImage(imageUrl);
                                userPreferences.setStationStatus(status);


                            }else {

                                // When nothing is playing, each tick calls cancelLoading on the
                                // service instead.
                                RadiophonyService.getInstance().cancelLoading();

                            }


                        }
                    }, 0, 10*1000);


                }else
                {
                    // These five station keys are removed from the default preferences; they take
                    // effect when apply runs below.
                    prefsEditor.remove("url");
                    prefsEditor.remove("name");
                    prefsEditor.remove("categoryName");
                    prefsEditor.remove("radioType");
                    prefsEditor.remove("radioImage");
                    userPreferences.setStartupStatus(username, "0");
                    // The switch can be turned off with no timer in this process, for example when
                    // it was restored as checked and never toggled, so the field may still be
                    // null.
                    if (saveTimer != null) {
                        // cancel stops any later runs; a tick that is already running is left to
                        // finish.
                        saveTimer.cancel();
                    }
                    prefsEditor.apply();

                    Toast.makeText(getActivity(), R.string.startup_off, Toast.LENGTH_SHORT).show();

                }
            }
        });


        //update
        updateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
            }
        });



        return  view ;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The same activity must be passed here as to enableAutoManage, so that the next
        // onCreateView can auto-manage a new client on it.
        googleApiClient.stopAutoManage(getActivity());
        googleApiClient.disconnect();
    }



    /**
     * Connection failures reported by the auto-managed client are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
