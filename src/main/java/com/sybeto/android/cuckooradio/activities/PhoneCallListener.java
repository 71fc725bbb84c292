/*
 * Pauses radio playback when a call rings or is answered, and resumes it when the phone goes idle
 * again, but only if this listener did the pausing. The first callback is skipped, because Android
 * reports the current state as soon as the listener is registered, not a change. Any exception
 * from the player calls is caught and dropped.
 */
package com.sybeto.android.cuckooradio.activities;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sybeto.android.cuckooradio.services.RadiophonyService;

class PhoneCallListener extends PhoneStateListener {

    /**
     * Set only when this listener paused playing audio, so an idle state after a call never starts
     * radio that the user had stopped.
     */
    private boolean resumeOnIdle = false;
    private boolean skipInitialState = true;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

    if(skipInitialState) {
        skipInitialState = false;
        return;
    }

    super.onCallStateChanged(state, incomingNumber);

    try {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (resumeOnIdle) {
                    RadiophonyService.play();
                    resumeOnIdle = false;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // A ringing call followed by answering gives RINGING then OFFHOOK; by the second
                // one the player is already paused, so the flag stays true from the first.
                if (RadiophonyService.getInstance().isPlaying()) {
                    RadiophonyService.pause();
                    resumeOnIdle = true;
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (RadiophonyService.getInstance().isPlaying()) {
                    RadiophonyService.pause();
                    resumeOnIdle = true;
                }
                break;
        }
    } catch (Exception e) {
        e.getMessage();
    }
 }
}
