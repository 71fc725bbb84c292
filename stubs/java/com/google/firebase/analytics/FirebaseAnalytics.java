// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: plain stand-in, records nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Every call here does nothing and getInstance ignores its context, unlike Firebase, which records
 * logged events.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String event, Bundle params) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void setMinimumSessionDuration(long millis) {
    }

    public void setSessionTimeoutDuration(long millis) {
    }
}
