/*
 * Dialog with two text fields for a maximum width and height. The getters parse the fields on
 * demand and fall back to 150 before the view exists or when a field holds no digits.
 */
package com.talderex.photocrafter.View.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talderex.photocraftzh.R;

public class OptionsDialogFragment extends DialogFragment {
    public static final String TAG = "optionsDialog";

    private static final int DEFAULT_WIDTH = 150;
    private static final int DEFAULT_HEIGHT = 150;
    private EditText width;
    private EditText height;

    public int getMaxWidth() {
        int width;
        if (this.width != null) {
            // Keeps only digits, so "12px" reads as 12 and "1,000" as 1000. A 0 becomes 1, so a
            // zero size never reaches the result. A run of digits beyond int range makes parseInt
            // throw.
            String widthStr = this.width.getText().toString().replaceAll("\\D+","");
            if (widthStr.trim().length() == 0)
                width = DEFAULT_WIDTH;
            else {
                width = Integer.parseInt(widthStr);
                if (width == 0)
                    width = 1;
            }
            return width;
        }
        else
            return DEFAULT_WIDTH;
    }

    public int getMaxHeight() {
        int height;
        if (this.height != null) {
            // Same parsing as getMaxWidth: non-digits are dropped, an empty field gives 150, and 0
            // is raised to 1.
            String heightStr = this.height.getText().toString().replaceAll("\\D+","");
            if (heightStr.trim().length() == 0)
                height = DEFAULT_HEIGHT;
            else {
                height = Integer.parseInt(heightStr);
                if (height == 0)
                    height += 1;
            }
            return height;
        }
        else
            return DEFAULT_HEIGHT;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.optionsStr);

        View v = inflater.inflate(R.layout.options_dialog, container);

        // The getters read these references; until the view is created they stay null and the
        // defaults apply.
        width = (EditText) v.findViewById(R.id.maxWidth);
        height = (EditText) v.findViewById(R.id.maxHeight);
        return v;
    }
}
