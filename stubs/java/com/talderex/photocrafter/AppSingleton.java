package com.talderex.photocrafter;

import android.util.Log;

/**
 * Stand-in for the app's analytics service (not part of the source). It sends nothing:
 * logEvent(String) only logs the event name.
 */
public class AppSingleton {
    private static final String TAG = "AppSingleton";

    public static void logEvent(String event) {
        Log.d(TAG, "logEvent: " + event);
    }
}
