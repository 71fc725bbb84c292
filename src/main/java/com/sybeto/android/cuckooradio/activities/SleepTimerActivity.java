/*
 * Lets the user pick a sleep duration from six buttons (15, 30, 45, 60, 120 or 180 minutes). Each
 * duration click dims its button, disables all six, stores a code "1" to "6" through
 * PreferenceStore and starts a CountDownTimer. When that timer finishes, it sets the code to "0",
 * stops RadiophonyService through setRadioServiceActive(false) and opens MainActivity. onCreate
 * reads the stored code back so that a reopened screen dims the matching button. The cancel button
 * removes the "activetimer" key from the default SharedPreferences, cancels the timer held by this
 * instance and restores every button.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

public class SleepTimerActivity extends Activity {

    Button backButton;
    Button cancelButton;
    Button timer15Button;
    RelativeLayout mainBar;
    Button timer30Button;
    Button timer45Button;
    Button timer60Button;
    Button timer120Button;
    Button timer180Button;
    /**
     * Holds the active timer code: onCreate reads it, each duration click writes "1" to "6", and
     * each timer's onFinish writes "0".
     */
    PreferenceStore settings;
    /**
     * Editor on the default SharedPreferences, created once in onCreate; only the cancel handler
     * uses it, to remove the "activetimer" key.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Timer started by the last duration click in this instance. It stays null until a duration is
     * clicked, which is why the cancel handler checks for null before calling cancel().
     */
    CountDownTimer countDownTimer;
    SharedPreferences prefs;

    /**
     * Puts the screen in the no-timer look: cancel dimmed to 0.3 and every duration button at full
     * opacity. onCreate calls it before applying the stored code, so each code branch only has to
     * brighten cancel and dim one button.
     */
    private void resetTimerButtons() {
        cancelButton.setAlpha(0.3f);
        timer15Button.setAlpha(1f);
        timer30Button.setAlpha(1f);
        timer45Button.setAlpha(1f);
        timer60Button.setAlpha(1f);
        timer120Button.setAlpha(1f);
        timer180Button.setAlpha(1f);
    }

    /**
     * With false, hides mainBar and stops RadiophonyService, returning early. With true, starts
     * the service. In this class, only the timers' onFinish calls it, each time with false.
     */
    public void setRadioServiceActive(boolean active) {
        Intent startRadioServiceIntent;
        if (!active) {
            // mainBar is set in bindViews, so this method only works after onCreate has bound the
            // views.
            this.mainBar.setVisibility(View.GONE);
            startRadioServiceIntent = new Intent(this, RadiophonyService.class);
            stopService(startRadioServiceIntent);
            return;
        }
        startRadioServiceIntent = new Intent(this, RadiophonyService.class);
        startService(startRadioServiceIntent);
    }

    /**
     * Resolves the widgets of activity_account_sleeptimer. It must run after setContentView,
     * because findViewById returns null before a layout is set and the later setAlpha calls would
     * then fail.
     */
    private void bindViews() {
        mainBar = (RelativeLayout) findViewById(R.id.main_bar);
        backButton = (Button) findViewById(R.id.img_back);
        cancelButton = (Button) findViewById(R.id.sleep_cancel);
        timer15Button = (Button) findViewById(R.id.mins15);
        timer30Button = (Button) findViewById(R.id.mins30);
        timer45Button = (Button) findViewById(R.id.mins45);
        timer60Button = (Button) findViewById(R.id.mins60);
        timer120Button = (Button) findViewById(R.id.mins120);
        timer180Button = (Button) findViewById(R.id.mins180);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_sleeptimer);
        bindViews();
        resetTimerButtons();
        this.prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        this.settings = new PreferenceStore(getApplicationContext());
        // Code to duration: "1"=15, "2"=30, "3"=45, "4"=60, "5"=120, "6"=180 minutes, matching
        // what the click handlers store. Any other value, such as "0" after a timer finished,
        // keeps the reset look. equals is called on the result, so a null code would throw here.
        // Only alpha is restored; the buttons stay enabled.
        String sleepTimerValue = this.settings.getActiveTimer();
        if (sleepTimerValue.equals("1")) {
            this.cancelButton.setAlpha(1f);
            this.timer15Button.setAlpha(0.3f);
        }
        if (sleepTimerValue.equals("3")) {
            this.cancelButton.setAlpha(1f);
            this.timer45Button.setAlpha(0.3f);
        }
        if (sleepTimerValue.equals("4")) {
            this.cancelButton.setAlpha(1f);
            this.timer60Button.setAlpha(0.3f);
        }
        if (sleepTimerValue.equals("5")) {
            this.cancelButton.setAlpha(1f);
            this.timer120Button.setAlpha(0.3f);
        }
        if (sleepTimerValue.equals("6")) {
            this.cancelButton.setAlpha(1f);
            this.timer180Button.setAlpha(0.3f);
        }
        if (sleepTimerValue.equals("2")) {
            this.cancelButton.setAlpha(1f);
            this.timer30Button.setAlpha(0.3f);
        }
        // Back delegates to onBackPressed, which finishes this activity.
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.onBackPressed();
            }
        });
        // 15-minute choice. It dims this button, disables all six so no second timer can be
        // started from this screen, brightens cancel, and stores code "1". It then starts a timer
        // of 900000 ms (15 × 60 × 1000) that ticks every 1000 ms.
        this.timer15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.timer15Button.setAlpha(0.3f);
                SleepTimerActivity.this.timer15Button.setEnabled(false);
                SleepTimerActivity.this.timer30Button.setEnabled(false);
                SleepTimerActivity.this.timer45Button.setEnabled(false);
                SleepTimerActivity.this.timer60Button.setEnabled(false);
                SleepTimerActivity.this.timer120Button.setEnabled(false);
                SleepTimerActivity.this.timer180Button.setEnabled(false);
                SleepTimerActivity.this.cancelButton.setAlpha(1f);
                // The code is stored before the timer starts, so reopening the screen while it
                // runs shows the 15-minute button dimmed.
                SleepTimerActivity.this.settings.setActiveTimer("1");
                // The field is overwritten here. The six duration buttons were just disabled, so
                // another click cannot replace a running timer until cancel re-enables them.
                SleepTimerActivity.this.countDownTimer =
                        new CountDownTimer(900000, 1000) {
                            @Override
                            public void onFinish() {
                                // Clears the code to "0" first, so a reopened screen shows no
                                // selection. It then stops the radio service and brings
                                // MainActivity to the front.
                                SleepTimerActivity.this.settings.setActiveTimer("0");
                                SleepTimerActivity.this.setRadioServiceActive(false);
                                Intent intent = new Intent(SleepTimerActivity.this, MainActivity.class);
                                SleepTimerActivity.this.startActivity(intent);
                            }

                            // onTick is empty, so the 1000 ms interval has no visible effect and
                            // the remaining time is never shown.
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
            }
        });
        // 30-minute choice: the same steps as the 15-minute handler, with code "2" and 1800000 ms
        // (30 × 60 × 1000).
        this.timer30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.timer30Button.setAlpha(0.3f);
                SleepTimerActivity.this.timer30Button.setEnabled(false);
                SleepTimerActivity.this.timer15Button.setEnabled(false);
                SleepTimerActivity.this.timer45Button.setEnabled(false);
                SleepTimerActivity.this.timer60Button.setEnabled(false);
                SleepTimerActivity.this.timer120Button.setEnabled(false);
                SleepTimerActivity.this.timer180Button.setEnabled(false);
                SleepTimerActivity.this.cancelButton.setAlpha(1f);
                SleepTimerActivity.this.settings.setActiveTimer("2");
                SleepTimerActivity.this.countDownTimer =
                        new CountDownTimer(1800000, 1000) {
                            @Override
                            public void onFinish() {
                                SleepTimerActivity.this.settings.setActiveTimer("0");
                                SleepTimerActivity.this.setRadioServiceActive(false);
                                Intent intent = new Intent(SleepTimerActivity.this, MainActivity.class);
                                SleepTimerActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
            }
        });
        // 45-minute choice: code "3" and 2700000 ms (45 × 60 × 1000), otherwise identical to the
        // other duration handlers.
        this.timer45Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.timer45Button.setAlpha(0.3f);
                SleepTimerActivity.this.timer45Button.setEnabled(false);
                SleepTimerActivity.this.timer30Button.setEnabled(false);
                SleepTimerActivity.this.timer15Button.setEnabled(false);
                SleepTimerActivity.this.timer60Button.setEnabled(false);
                SleepTimerActivity.this.timer120Button.setEnabled(false);
                SleepTimerActivity.this.timer180Button.setEnabled(false);
                SleepTimerActivity.this.cancelButton.setAlpha(1f);
                SleepTimerActivity.this.settings.setActiveTimer("3");
                SleepTimerActivity.this.countDownTimer =
                        new CountDownTimer(2700000, 1000) {
                            @Override
                            public void onFinish() {
                                SleepTimerActivity.this.settings.setActiveTimer("0");
                                SleepTimerActivity.this.setRadioServiceActive(false);
                                Intent intent = new Intent(SleepTimerActivity.this, MainActivity.class);
                                SleepTimerActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
            }
        });
        // 60-minute choice: code "4" and 3600000 ms (60 × 60 × 1000).
        this.timer60Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.timer60Button.setAlpha(0.3f);
                SleepTimerActivity.this.timer60Button.setEnabled(false);
                SleepTimerActivity.this.timer30Button.setEnabled(false);
                SleepTimerActivity.this.timer45Button.setEnabled(false);
                SleepTimerActivity.this.timer15Button.setEnabled(false);
                SleepTimerActivity.this.timer120Button.setEnabled(false);
                SleepTimerActivity.this.timer180Button.setEnabled(false);
                SleepTimerActivity.this.cancelButton.setAlpha(1f);
                SleepTimerActivity.this.settings.setActiveTimer("4");
                SleepTimerActivity.this.countDownTimer =
                        new CountDownTimer(3600000, 1000) {
                            @Override
                            public void onFinish() {
                                SleepTimerActivity.this.settings.setActiveTimer("0");
                                SleepTimerActivity.this.setRadioServiceActive(false);
                                Intent intent = new Intent(SleepTimerActivity.this, MainActivity.class);
                                SleepTimerActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
            }
        });
        // 120-minute choice: code "5" and 7200000 ms (120 × 60 × 1000).
        this.timer120Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.timer120Button.setAlpha(0.3f);
                SleepTimerActivity.this.timer120Button.setEnabled(false);
                SleepTimerActivity.this.timer30Button.setEnabled(false);
                SleepTimerActivity.this.timer45Button.setEnabled(false);
                SleepTimerActivity.this.timer60Button.setEnabled(false);
                SleepTimerActivity.this.timer15Button.setEnabled(false);
                SleepTimerActivity.this.timer180Button.setEnabled(false);
                SleepTimerActivity.this.cancelButton.setAlpha(1f);
                SleepTimerActivity.this.settings.setActiveTimer("5");
                SleepTimerActivity.this.countDownTimer =
                        new CountDownTimer(7200000, 1000) {
                            @Override
                            public void onFinish() {
                                SleepTimerActivity.this.settings.setActiveTimer("0");
                                SleepTimerActivity.this.setRadioServiceActive(false);
                                Intent intent = new Intent(SleepTimerActivity.this, MainActivity.class);
                                SleepTimerActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
            }
        });
        // 180-minute choice: code "6" and 10800000 ms (180 × 60 × 1000).
        this.timer180Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.timer180Button.setAlpha(0.3f);
                SleepTimerActivity.this.timer180Button.setEnabled(false);
                SleepTimerActivity.this.timer30Button.setEnabled(false);
                SleepTimerActivity.this.timer45Button.setEnabled(false);
                SleepTimerActivity.this.timer60Button.setEnabled(false);
                SleepTimerActivity.this.timer120Button.setEnabled(false);
                SleepTimerActivity.this.timer15Button.setEnabled(false);
                SleepTimerActivity.this.cancelButton.setAlpha(1f);
                SleepTimerActivity.this.settings.setActiveTimer("6");
                SleepTimerActivity.this.countDownTimer =
                        new CountDownTimer(10800000, 1000) {
                            @Override
                            public void onFinish() {
                                SleepTimerActivity.this.settings.setActiveTimer("0");
                                SleepTimerActivity.this.setRadioServiceActive(false);
                                Intent intent = new Intent(SleepTimerActivity.this, MainActivity.class);
                                SleepTimerActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
            }
        });
        // Undoes a selection. It dims cancel, removes the "activetimer" key and stops this
        // instance's timer if one exists. It then sets all six duration buttons back to full
        // opacity and enables them. Clicking it when no timer was started here only repeats the
        // reset.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SleepTimerActivity.this.cancelButton.setAlpha(0.3f);
                SleepTimerActivity.this.prefsEditor.remove("activetimer");
                // apply() writes the removal in the background without blocking the click handler.
                SleepTimerActivity.this.prefsEditor.apply();
                // countDownTimer is still null if no duration was clicked since onCreate, for
                // example after the screen is reopened with a stored code.
                if (SleepTimerActivity.this.countDownTimer != null) {
                    SleepTimerActivity.this.countDownTimer.cancel();
                }
                SleepTimerActivity.this.timer15Button.setAlpha(1f);
                SleepTimerActivity.this.timer30Button.setAlpha(1f);
                SleepTimerActivity.this.timer45Button.setAlpha(1f);
                SleepTimerActivity.this.timer60Button.setAlpha(1f);
                SleepTimerActivity.this.timer120Button.setAlpha(1f);
                SleepTimerActivity.this.timer180Button.setAlpha(1f);
                SleepTimerActivity.this.timer15Button.setEnabled(true);
                SleepTimerActivity.this.timer30Button.setEnabled(true);
                SleepTimerActivity.this.timer45Button.setEnabled(true);
                SleepTimerActivity.this.timer60Button.setEnabled(true);
                SleepTimerActivity.this.timer120Button.setEnabled(true);
                SleepTimerActivity.this.timer180Button.setEnabled(true);
            }
        });
    }
}
