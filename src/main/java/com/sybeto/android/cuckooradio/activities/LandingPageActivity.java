/*
 * Hosts LandingPagerFragment in R.id.container and, when created, registers a PhoneCallListener
 * with TelephonyManager for call-state changes.
 */
package com.sybeto.android.cuckooradio.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.home.LandingPagerFragment;

public class LandingPageActivity extends AppCompatActivity {

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landingpage);

        PreferenceStore userSession = new PreferenceStore(getApplicationContext());
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        TelephonyManager telephonyManager= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        PhoneCallListener phoneListener= new PhoneCallListener();
        // While it is registered, the listener receives onCallStateChanged callbacks for the
        // device's call state.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        LandingPagerFragment fragment = new LandingPagerFragment();
        // Replace swaps out any fragment already in container; the transaction is committed
        // asynchronously.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }
}
