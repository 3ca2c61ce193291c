/*
 * Drives the image-picking screen end to end under Robolectric. A tap on the load button must ask
 * the system for any image, and a cancelled pick must start nothing. A picked file must open
 * GeneratingActivity on a byte-identical copy rather than on the file itself. The generating
 * screen's New action then has to finish only that screen, leaving the picker screen alive
 * underneath.
 */
package com.talderex.photocrafter.Activity;

import static com.talderex.photocrafter.generator.MapGeneratorTest.png;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toolbar;

import com.talderex.photocrafter.Controller.GeneratingFragment;
import com.talderex.photocraftzh.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoadImageActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thePickedImageOpensTheGeneratingScreenOnACopyAndNewComesBack() throws Exception {
        LoadImageActivity load = Robolectric.buildActivity(LoadImageActivity.class).setup().get();
        ShadowActivity screen = shadowOf(load);
        load.findViewById(R.id.load_image_button).performClick();
        Intent pick = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The same pick intent is replayed as cancelled first, so the null check proves a cancel
        // is ignored before the real result arrives.
        screen.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(screen.getNextStartedActivity());

        File image = png(tmp.newFile(), 2, 2, 0xff000000, 0xffffffff, 0xffdc4540, 0xff489b00);
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent started = screen.getNextStartedActivity();
        assertEquals(GeneratingActivity.class.getName(), started.getComponent().getClassName());
        // PATH_ARG carries a path string; the copy must be a different file with the same bytes.
        File copy = new File(started.getStringExtra(GeneratingFragment.PATH_ARG));
        assertNotEquals(image, copy);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));

        GeneratingActivity generating = Robolectric.buildActivity(GeneratingActivity.class, started).setup().get();
        // Runs what the generating screen posted while starting, so the toolbar tap lands after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) generating.findViewById(R.id.photocrafter_toolbar)).getMenu().performIdentifierAction(R.id.action_new, 0);
        assertTrue(generating.isFinishing());
        assertFalse(load.isFinishing());
    }
}
