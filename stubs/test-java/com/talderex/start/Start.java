package com.talderex.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talderex.isometricviewer.MainActivity;
import com.talderex.isometricviewer.WorldsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start of the world tool on this host: boots Robolectric (the Android device stand-in) on
 * MainActivity with the folder named by the "worlds" property as the Minecraft worlds folder of
 * external storage, follows MainActivity to the world list it opens, and prints what that screen
 * shows: mvn -q test -Dtest=Start -Dworlds=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws IOException {
        String worlds = System.getProperty("worlds");
        if (worlds != null) {
            File minecraftWorlds = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/com.netease.x19/files/minecraftWorlds");
            minecraftWorlds.getParentFile().mkdirs();
            Files.createSymbolicLink(minecraftWorlds.toPath(), Paths.get(worlds).toAbsolutePath());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the started intent, so the world list is built here, where a
        // device would open it itself.
        Intent worldList = shadowOf(main).getNextStartedActivity();
        show(Robolectric.buildActivity(WorldsListActivity.class, worldList).setup().get());
    }

    /** Prints the activity's title, then the texts, list items and images its window shows. */
    static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        show(activity.getWindow().getDecorView());
    }

    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            Adapter items = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                System.out.println("- " + items.getItem(i));
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof SubsamplingScaleImageView && ((SubsamplingScaleImageView) view).hasImage()) {
            System.out.println("[image " + ((SubsamplingScaleImageView) view).getSWidth() + "x"
                    + ((SubsamplingScaleImageView) view).getSHeight() + "]");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("[image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
