package com.talderex.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Activity.LoadImageActivity;
import com.talderex.photocraftzh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start of the photo tool on this host: boots Robolectric (the Android device stand-in) on
 * LoadImageActivity through its launcher intent, taps its button, answers the image picker's request
 * (the gallery is another app) with the file named by the "image" property, and prints what the
 * screen that opens shows: mvn -q test -Dtest=StartPhoto -Dimage=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartPhoto {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadImageActivity.class);
        Activity load = Robolectric.buildActivity(LoadImageActivity.class, launcher).setup().get();
        Start.show(load);
        load.findViewById(R.id.load_image_button).performClick();
        Intent pick = shadowOf(load).getNextStartedActivity();
        // No gallery app answers on this host, so the result it would return is handed to the
        // activity directly.
        shadowOf(load).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(System.getProperty("image")))));
        Intent generating = shadowOf(load).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(GeneratingActivity.class, generating).setup().get();
        SubsamplingScaleImageView preview = screen.findViewById(R.id.previewImg);
        for (long end = System.currentTimeMillis() + 10000; preview.getSWidth() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle(); // the view decodes the image off the main thread
        }
        Start.show(screen);
    }
}
