/*
 * Dialog offering two actions, import and save as picture. One click listener handles both: it
 * logs an event through AppSingleton, hands the work to the host GeneratingActivity and then
 * dismisses the dialog.
 */
package com.talderex.photocrafter.View.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.AppSingleton;
import com.talderex.photocraftzh.R;

public class SaveDialogFragment extends DialogFragment {
    public static final String TAG = "saveDialog";

    private void setupButtons(View v) {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dispatches on the clicked view's id; any other id falls through with no effect.
                switch (v.getId()) {
                    case R.id.importToMinecraftBtn:
                        AppSingleton.logEvent("ImportToMinecraft");

                        // The cast requires GeneratingActivity as the host; any other host throws
                        // ClassCastException.
                        GeneratingActivity parentActivity = (GeneratingActivity) getActivity();
                        parentActivity.importToMinecraft();

                        // This branch dismisses only if the dialog is still showing after the
                        // import call, whereas the picture branch dismisses unconditionally.
                        if (getDialog().isShowing())
                            dismiss();
                        break;
                    case R.id.saveAsPictureBtn:
                        AppSingleton.logEvent("SaveImage");

                        parentActivity = (GeneratingActivity)getActivity();
                        parentActivity.saveAsPicture();

                        dismiss();
                        break;
                }
            }
        };

        Button saveAsPictureBtn = (Button) v.findViewById(R.id.saveAsPictureBtn);
        saveAsPictureBtn.setOnClickListener(listener);

        Button importToMinecraftBtn = (Button) v.findViewById(R.id.importToMinecraftBtn);
        importToMinecraftBtn.setOnClickListener(listener);
    }


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.save_dialog_title);

        // Inflated without a parent, so the layout root's own layout params are not applied; the
        // buttons are wired before the view is returned.
        View v = inflater.inflate(R.layout.save_dialog, null);
        setupButtons(v);
        return v;
    }
}
