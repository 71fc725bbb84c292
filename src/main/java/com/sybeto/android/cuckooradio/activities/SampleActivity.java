/*
 * Starts playback of the user's last saved station. It rebuilds a Station from values stored per
 * username, takes that station's first program when there is one, configures RadiophonyService
 * with both and starts the service. Afterwards it stores alarm status "0" for the user. It sets no
 * content view, and its log calls use the "alarmset" tag.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.model.Episode;
import app.radio.model.Station;

import java.util.ArrayList;
import java.util.List;

public class SampleActivity extends Activity

{
    Episode song;
    Station radio;
    List<Station> radios;
    List<Episode> songs;

    PreferenceStore appPreferences;

    /**
     * radios must hold at least one station. When that station has no programs, null is returned.
     */
    public Episode getSongAt(int position) {
        // Always reads the first station in radios; position must be below the program count, or
        // songs.get throws IndexOutOfBoundsException.
        radio = radios.get(0);
        songs = radio.getPrograms();
        song = null;
        if (songs != null && !songs.isEmpty()) {
            song = songs.get(position);
        }
        return song;
    }


    public void openMainActivity() {

        Log.d("alarmset","4");
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
    }

    /**
     * Starts or stops the radio service.
     *
     * @param start true to start the service, false to stop it
     */
    public void toggleRadioService(boolean start) {
        // Both branches build an intent for the same service class; only the start or stop call
        // differs.
        if (start == false) {
            Intent intent = new Intent(this, RadiophonyService.class);
            stopService(intent);
        } else {
            Intent intent2 = new Intent(this, RadiophonyService.class);
            startService(intent2);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);

        Log.d("alarmset", "5");

        // Every preference key is the username followed by a fixed suffix, such as username +
        // "radiourl".
        radios = new ArrayList<Station>();
        radio = new Station();
        appPreferences = new PreferenceStore(getApplicationContext());
        String username = appPreferences.getUsername();
        String radiname = username + "radioname";
        String radioname = appPreferences.getRadioName(radiname);
        radio.setRadioName(radioname);
        String radtype = username + "radiotype";
        radio.setRadioType(appPreferences.getRadioType(radtype));
        String radcatname = username + "radiocategoryname";
        radio.setCategoryName(appPreferences.getRadioCategoryName(radcatname));
        String radstatus = username + "radioserverstatus";
        radio.setConnectionType(appPreferences.getRadioServerStatus(radstatus));
        String radimg = username + "radioimageurl";
        radio.setRadioImage(appPreferences.getRadioImageUrl(radimg));
        String radurl = username + "radiourl";
        radio.setRadioUrl(appPreferences.getRadioUrl(radurl));
        radios.add(radio);

        // The song is null when the stored station has no programs, and it is passed to configure
        // unchanged.
        song = getSongAt(0);
        Log.d("alarmset", "3");
        // The service is configured before toggleRadioService starts it.
        RadiophonyService.configure(this, radio, song, 4);

        toggleRadioService(true);
        // Alarm status "0" is written only after the start request has been made.
        appPreferences.setAlarmStatus(username, "0");


    }
}
