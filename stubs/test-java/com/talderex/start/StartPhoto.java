package com.talderex.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Controller.GeneratingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start of the photo tool on this host: boots Robolectric (the Android device stand-in) on
 * GeneratingActivity with the image named by the "image" property, and prints what the screen
 * shows: mvn -q test -Dtest=StartPhoto -Dimage=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartPhoto {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneratingActivity.class)
                .putExtra(GeneratingFragment.PATH_ARG, new File(System.getProperty("image")).getAbsolutePath());
        Start.show(Robolectric.buildActivity(GeneratingActivity.class, intent).setup().get());
    }
}
