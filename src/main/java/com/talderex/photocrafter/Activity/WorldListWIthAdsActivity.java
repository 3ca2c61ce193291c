package com.talderex.photocrafter.Activity;

import com.talderex.isometricviewer.WorldsListActivity;
import com.talderex.photocrafter.AdManager;
import com.talderex.photocrafter.AppSingleton;

/**
 * The world list opened by the photo part: it reports the list's events to analytics and shows an
 * interstitial after a successful placing.
 */
public class WorldListWIthAdsActivity extends WorldsListActivity {

    /**
     * Each event category from the world list is forwarded to the app's analytics.
     */
    @Override
    protected void logEvent(String category) {
        AppSingleton.logEvent(category);
    }

    /**
     * An interstitial is shown after every successful placing.
     */
    @Override
    protected void onPlacingComplete() {
        AdManager.getInstance().showInterstitial();
    }
}
