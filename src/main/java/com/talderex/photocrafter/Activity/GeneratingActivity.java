package com.talderex.photocrafter.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talderex.photocrafter.Controller.GeneratingFragment;

/**
 * Shows the GeneratingFragment for the image path it is started with (extra
 * GeneratingFragment.PATH_ARG) and hands the save dialog's choices on to it.
 */
public class GeneratingActivity extends AppCompatActivity {
    private static final String FRAGMENT_TAG = "generatingFragment";

    private GeneratingFragment generatingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment retains its instance, so after recreation the one already added is reused.
        generatingFragment = (GeneratingFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (generatingFragment == null) {
            // This runs only on first creation, so the path is read from the starting intent just
            // once. A recreated activity keeps the retained fragment's path.
            generatingFragment = GeneratingFragment.newInstance(getIntent().getStringExtra(GeneratingFragment.PATH_ARG));
            getFragmentManager().beginTransaction().add(android.R.id.content, generatingFragment, FRAGMENT_TAG).commit();
        }
    }

    /**
     * Both methods hand on to the fragment, which onCreate always sets, so they work any time
     * after onCreate.
     */
    public void importToMinecraft() {
        generatingFragment.importToMinecraft();
    }

    public void saveAsPicture() {
        generatingFragment.saveImage();
    }
}
