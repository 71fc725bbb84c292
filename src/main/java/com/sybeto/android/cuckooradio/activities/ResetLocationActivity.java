/*
 * Lets the user turn on two location sources, the device's current position and a typed zip code,
 * each shown as a black (off) or red (on) icon pair. The on/off choice is stored per username as
 * "1" or "0". Turning a source on sends a Google Geocoding request, by coordinates from
 * LocationHelper or by the zip text. The reply's locality and postal code are saved as the user's
 * city and zip code. Fine-location permission is requested at creation if it is not already
 * granted.
 */
package com.sybeto.android.cuckooradio.activities;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.net.HttpUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location reset activity
 *
 */
public class ResetLocationActivity extends Activity {

    /**
     * The permission that onCreate checks and, if needed, requests with request code 2.
     */
    String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    LocationHelper locationHelper;
    ImageView blackLocationIcon, zipBlackStrokeIcon, redLocationIcon, zipRedIcon;
    Button backButton;
    EditText zipCodeField;
    SharedPreferences sharedPreferences;
    PreferenceStore appPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_resetlocation);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        appPreferences = new PreferenceStore(this.getApplication());
        // Declared final so the click listeners can use it when they write the on/off flags.
        final String username = appPreferences.getUsername();

        backButton = (Button) findViewById(R.id.img_back);
        blackLocationIcon = (ImageView) findViewById(R.id.blackstroke_location);
        redLocationIcon = (ImageView) findViewById(R.id.red_location);
        zipRedIcon = (ImageView) findViewById(R.id.red);
        zipBlackStrokeIcon = (ImageView) findViewById(R.id.blackstroke);
        zipCodeField = (EditText) findViewById(R.id.zipcode);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // The saved flags are read under username + "current" and username + "zip"; a value of "1"
        // means that source is on.
        String current = username + "current";
        final String current_val = appPreferences.getCurrent(current);
        String zip = username + "zip";
        String zip_val = appPreferences.getZip(zip);
        // A value of "1" swaps the black icon for the red one; any other value keeps the layout's
        // default icons.
        if (current_val.equals("1")) {
            blackLocationIcon.setVisibility(View.GONE);
            redLocationIcon.setVisibility(View.VISIBLE);
        }
        if (zip_val.equals("1")) {
            zipBlackStrokeIcon.setVisibility(View.GONE);
            zipRedIcon.setVisibility(View.VISIBLE);
        }


        blackLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons turn red and "1" is stored before availability is checked, so they
                // stay red even when no location is available and only the settings alert appears.
                blackLocationIcon.setVisibility(View.GONE);
                redLocationIcon.setVisibility(View.VISIBLE);
                appPreferences.setCurrent(username, "1");

                locationHelper = new LocationHelper(ResetLocationActivity.this);
                if (locationHelper.isLocationAvailable()) {

                    String currentLatitude = String.valueOf(locationHelper.getLatitude());
                    String currentLongitude = String.valueOf(locationHelper.getLongitude());

                    CoordinateGeocodeTask st = new CoordinateGeocodeTask();
                    // The coordinates are joined into the latlng parameter as decimal strings; for
                    // example, 48.1 and 11.5 give latlng=48.1,11.5.
                    st.execute("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + currentLatitude + "," + currentLongitude + "&sensor=true");
                } else {
                    locationHelper.showSettingsAlert();
                }
            }
        });

        zipBlackStrokeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipBlackStrokeIcon.setVisibility(View.GONE);
                zipRedIcon.setVisibility(View.VISIBLE);
                appPreferences.setZip(username, "1");

                // The zip text is appended to the URL without encoding; for example, 80331 gives
                // address=80331, and an empty field sends an empty address.
                String zip_code = zipCodeField.getText().toString();
                ZipGeocodeTask st = new ZipGeocodeTask();
                st.execute("https://maps.googleapis.com/maps/api/geocode/json?address=" + zip_code + "&sensor=true");

            }
        });


        redLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning a source off changes only the icons and the stored flag; any city and
                // zip code already saved are kept.
                blackLocationIcon.setVisibility(View.VISIBLE);
                redLocationIcon.setVisibility(View.GONE);
                appPreferences.setCurrent(username, "0");
            }
        });
        zipRedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the zip source off, like the location one, changes only the icons and
                // the "0" flag.
                zipBlackStrokeIcon.setVisibility(View.VISIBLE);
                zipRedIcon.setVisibility(View.GONE);
                appPreferences.setZip(username, "0");

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the default back handling, which finishes this activity.
                onBackPressed();
            }
        });
        try {
            // Any exception thrown while checking or requesting the permission is caught and only
            // logged.
            if (ContextCompat.checkSelfPermission(this, locationPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{locationPermission}, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The address component whose types include the given one; JSONException when there is none. */
    private static JSONObject component(JSONArray components, String type) throws JSONException {
        // Components are searched in reply order, and the first one whose types list contains the
        // wanted type is returned; for example, types ["locality","political"] match "locality".
        for (int i = 0; i < components.length(); i++) {
            JSONArray types = components.getJSONObject(i).getJSONArray("types");
            for (int j = 0; j < types.length(); j++) {
                if (type.equals(types.getString(j))) {
                    return components.getJSONObject(i);
                }
            }
        }
        throw new JSONException("no " + type + " component");
    }

    private class ZipGeocodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Uses the Geocoding address lookup URL built in the zip click handler.
            String urlString = params[0]; // URL to call
            String resultToDisplay = "";
            // HTTP Get
            resultToDisplay = HttpUtils.fetchUrl(urlString);
            return resultToDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Reads the first result's address_components: the long_name of the "locality" component
         * is stored as the city and that of the "postal_code" component as the zip code, both
         * under the current username. An empty "results" array or a missing component throws
         * JSONException, which is caught, so nothing (or only the city) is stored.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                JSONObject json = new JSONObject(result);
                JSONArray resultJson = json.getJSONArray("results");
                JSONObject arrayObject = resultJson.getJSONObject(0);
                JSONArray addressJson = arrayObject.getJSONArray("address_components");
                JSONObject addressObject = component(addressJson, "locality");
                String city = addressObject.getString("long_name");
                // The username is read again when the reply arrives, rather than taken from the
                // value onCreate captured.
                String username = appPreferences.getUsername();
                appPreferences.setCity(username, city);
                JSONObject addressObject2 = component(addressJson, "postal_code");
                String zipcode = addressObject2.getString("long_name");
                appPreferences.setZipCode(username, zipcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class CoordinateGeocodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Uses the reverse lookup URL built from LocationHelper's latitude and longitude.
            String urlString = params[0]; // URL to call
            String resultToDisplay = "";
            // HTTP Get
            resultToDisplay = HttpUtils.fetchUrl(urlString);
            return resultToDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /** Same parsing as ZipGeocodeTask. */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                JSONObject json = new JSONObject(result);
                JSONArray resultJson = json.getJSONArray("results");
                JSONObject arrayObject = resultJson.getJSONObject(0);
                JSONArray addressJson = arrayObject.getJSONArray("address_components");
                // As with a zip lookup, only the first result's components are used.
                JSONObject addressObject = component(addressJson, "locality");
                String city = addressObject.getString("long_name");
                String username = appPreferences.getUsername();
                appPreferences.setCity(username, city);
                JSONObject addressObject2 = component(addressJson, "postal_code");
                String zipcode = addressObject2.getString("long_name");
                appPreferences.setZipCode(username, zipcode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
