/*
 * A dialog fragment that shows a spinner which cannot be cancelled, titled by the world mode
 * passed in earlier. Restoring gets the restore title, placing gets the backup title, and any
 * other mode or no mode leaves it without a title. setWorldMode must be called before the fragment
 * builds its dialog, because onCreateDialog reads the field only at that moment.
 */
package com.talderex.isometricviewer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class BackupProgressDialog extends DialogFragment {
    public static final String DIALOG_TAG = "dialog";

    private ProgressDialog progressDialog;

    /**
     * Stays null unless setWorldMode is called, and then neither title branch matches.
     */
    private WorldUtils.Mode mode;

    public void setWorldMode(WorldUtils.Mode mode) {
        this.mode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity(), getTheme());
        if (mode == WorldUtils.Mode.RESTORING) {
            progressDialog.setTitle(getString(R.string.restoring_dialog_title));
        } else if (mode == WorldUtils.Mode.PLACING) {
            progressDialog.setTitle(getString(R.string.backup_dialog_title));
        }
        progressDialog.setMessage(getString(R.string.backup_dialog_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With this off, the back button and taps outside cannot close the dialog while the work
        // runs, so only code can dismiss it.
        progressDialog.setCancelable(false);

        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // a retained dialog must not send its dismiss message when the view is destroyed
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}
