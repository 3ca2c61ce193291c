package com.talderex.photocrafter.Activity;

import android.app.Activity;
import android.app.Fragment;

/**
 * Runs work that needs the host activity only while the fragment has one, so a callback that
 * arrives after the fragment is detached does nothing.
 */
public class BaseFragment extends Fragment {

    public interface ActivityCallback {
        void onActivity(Activity activity);
    }

    /**
     * The callback runs at once and only while getActivity() is non-null. Otherwise it is dropped,
     * never queued for later.
     */
    public void getAvailableActivity(ActivityCallback callback) {
        Activity activity = getActivity();
        if (activity != null) {
            callback.onActivity(activity);
        }
    }
}
