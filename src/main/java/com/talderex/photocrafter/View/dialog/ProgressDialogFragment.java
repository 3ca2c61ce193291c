/*
 * Fragment wrapping a horizontal ProgressDialog whose maximum newInstance passes through the
 * arguments bundle and onCreateDialog applies. Progress updates are forwarded to the dialog once
 * it exists. Touching outside no longer cancels it, but back still does, and any cancel is
 * reported to the registered CancelListener.
 */
package com.talderex.photocrafter.View.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talderex.photocraftzh.R;

public class ProgressDialogFragment extends DialogFragment {
    public static final String TAG = "ProgressDialogFragment";
    private static final String KEY_MAX = "max";
    private ProgressDialog progressDialog;
    private CancelListener cancelListener;
    
    public static ProgressDialogFragment newInstance(int max) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        // The maximum is kept in the arguments rather than a field, so the value survives the
        // fragment being recreated; the listener lives only in its field.
        args.putInt(KEY_MAX, max);
        progressDialogFragment.setArguments(args);

        return progressDialogFragment;
    }

    public interface CancelListener {
        void cancel();
    }

    public void setCancelListener(CancelListener c) {
        cancelListener = c;
    }

    public void setProgress(int progress) {
        // Calls made before onCreateDialog are dropped, so progress sent earlier is lost.
        if (progressDialog != null)
            progressDialog.setProgress(progress);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null)
            cancelListener.cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity(), getTheme());
        String message = getResources().getString(R.string.generatingDialogMessage);
        // disable outside touch event to forbid cancelling
        progressDialog.setCanceledOnTouchOutside(false);
        // An empty message string leaves the dialog without a message line.
        if (!message.isEmpty())
            progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(getArguments().getInt(KEY_MAX));
        return progressDialog;
    }
    
}
