package com.talderex.photocrafter;

import android.util.Log;

/**
 * Stand-in for the app's ad service (not part of the source). It shows no ads: showInterstitial()
 * only logs the request.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void showInterstitial() {
        Log.d(TAG, "showInterstitial");
    }
}
