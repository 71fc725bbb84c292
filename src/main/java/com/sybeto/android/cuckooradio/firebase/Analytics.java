/*
 * Creates the FirebaseAnalytics instance when the application starts and exposes it statically;
 * getFirebaseAnalytics returns null until onCreate has run.
 */
package com.sybeto.android.cuckooradio.firebase;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics extends Application {
    private static FirebaseAnalytics firebaseAnalytics;

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

}
