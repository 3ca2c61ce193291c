/*
 * A dialog fragment with no title, shown after a placement, whose three buttons share one click
 * listener. One button starts a game package through its launch intent. The second dismisses the
 * dialog and resets the host for another placement. The third dismisses it and starts a restore.
 * The last two cast the host to WorldsListActivity, so the fragment has to be attached to that
 * activity.
 */
package com.talderex.isometricviewer;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class DonePlacingDialog extends DialogFragment {

    public static final String DONE_PLACING_TAG = "donePlacingTag";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.done_placing_dialog, container, false);

        Button openMinecraft = (Button) rootView.findViewById(R.id.open_minecraft_btn);
        Button placeAnotherWorld = (Button) rootView.findViewById(R.id.place_in_another_world_btn);
        Button undoChanges = (Button) rootView.findViewById(R.id.undo_changes_btn);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three buttons and chooses the action by view id. A click
                // on any other view does nothing.
                int id = v.getId();
                if (id == R.id.open_minecraft_btn) {
                    openMinecraft();
                } else if (id == R.id.place_in_another_world_btn) {
                    // dismissAllowingStateLoss still closes the dialog when the activity has
                    // already saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                    ((WorldsListActivity) getActivity()).resetPlacingDone();
                } else if (id == R.id.undo_changes_btn) {
                    dismissAllowingStateLoss();
                    ((WorldsListActivity) getActivity()).startRestore();
                }
            }
        };

        openMinecraft.setOnClickListener(listener);
        placeAnotherWorld.setOnClickListener(listener);
        undoChanges.setOnClickListener(listener);

        return rootView;
    }

    /**
     * Returns true only when the package has a launch intent and startActivity returned. A null
     * intent is turned into NameNotFoundException, so both missing-package cases return false. The
     * click listener does not use the result.
     */
    public boolean openMinecraft() {
        PackageManager manager = getActivity().getPackageManager();
        boolean isLaunched = false;
        try {
            Intent i = manager.getLaunchIntentForPackage("com.netease.x19");
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);
            isLaunched = true;
        } catch (PackageManager.NameNotFoundException e) {
            // return false.
        }
        return isLaunched;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because it must be in place before the dialog is created.
        // STYLE_NO_TITLE removes the title bar from the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }
}
