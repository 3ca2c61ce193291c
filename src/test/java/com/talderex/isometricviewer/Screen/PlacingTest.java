/*
 * Runs the editor on the two-chunk building from Editor.startWithBuilding in PLACING mode. It
 * checks how the placing screens move, turn and raise the building. It checks that switching
 * between the 3D SnappingPlacingScreen and the 2D NewPlacingScreen keeps the offsets and rotation
 * and records the choice in dimensionPrefs. It also checks what ends up in placed_building.txt in
 * the world folder. tearDown ends the editor after each test, and the loop in the back-key test
 * also ends it before each new start.
 */
package com.talderex.isometricviewer.Screen;

import static com.talderex.isometricviewer.Screen.Editor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Screen.editing.AdjustingPlacingScreen;
import com.talderex.isometricviewer.Screen.editing.SnappingPlacingScreen;
import com.talderex.isometricviewer.Screen.placement.NewPlacingScreen;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Placing a building array into the world; the offsets that make up for its turn. */
@RunWith(RobolectricTestRunner.class)
public class PlacingTest {

    @After
    public void tearDown() {
        end();
    }

    /**
     * Returns empty while the file is not there, so polling with endsWith or contains simply fails
     * until the file is written.
     */
    static String placed() throws Exception {
        File f = new File(world, "placed_building.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * The 2D and 3D screens hand each other the building's offsets and rotation unchanged.
     */
    static void same(PlacingScreen a, PlacingScreen b) {
        assertTrue(a.offsetX == b.offsetX && a.offsetZ == b.offsetZ && a.rotation == b.rotation);
    }

    @Test
    public void theBuildingMovesTurnsRisesAndIsPlaced() throws Exception {
        AndroidLauncher editor = startWithBuilding(Mode.PLACING);
        SnappingPlacingScreen s = screen();
        built();
        // It starts at the player's chunk (2, -2): the offsets count the other way, the depth added.
        assertTrue(s.offsetX == -1024 && s.offsetZ == 1536 && s.currentLayer == 71);
        // A 200 pixel drag to the right moves offsetX by -64, from -1024 to -1088.
        input().drag(640, 200, 840, 200, 10); // on the building, to the right
        assertEquals(-1088, s.offsetX, 0);
        press("rotateUp");
        assertEquals(90, s.rotation, 0);
        hold("buildingupUp", 0, 40); // 184 layers tall: one layer up reaches the world's top
        assertEquals(72, s.currentLayer);
        assertEquals("The building can't go higher than 256", ShadowToast.getTextOfLatestToast());
        // Held far longer than needed: the layer stops at 0 and goes no lower.
        hold("buildingdownUp", 0, 1200);
        assertEquals(0, s.currentLayer);

        press("up2d");
        NewPlacingScreen n = screen();
        same(s, n);
        assertTrue(Gdx.app.getPreferences("dimensionPrefs").getBoolean("placing2d", false));
        built();
        // One frame on the right button moves offsetX by -32, from -1088 to -1120.
        hold("buildingRightUp", 0, 1);
        assertEquals(-1120, n.offsetX, 0);
        press("up3d");
        same(n, screen());
        assertFalse(Gdx.app.getPreferences("dimensionPrefs").getBoolean("placing2d", true));
        built();
        press("up2d");
        built();
        // The tick on the 2D screen opens AdjustingPlacingScreen with the same placement; that
        // screen's own tick then places the building and finishes.
        press("tickUp");
        AdjustingPlacingScreen a = screen();
        same(n, a);
        built();
        press("tickUp");
        until(editor::isFinishing);
        // One more frame runs after finishing, before the file and the result are read.
        frames(1);
        // At 90 degrees the position makes up for the turn: -224 on x, +256 on z.
        assertTrue(placed(), placed().endsWith("size 2 1\nrotation 90\nposition -1344 71 1792\n"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOffersToInstallHereOrToLeaveWithoutSaving() throws Exception {
        for (boolean install : new boolean[] {false, true}) {
            // Placing in 2D, as remembered, is left; placing in 3D is installed.
            RuntimeEnvironment.getApplication().getSharedPreferences("dimensionPrefs", 0).edit().putBoolean("placing2d", !install).commit();
            AndroidLauncher editor = startWithBuilding(Mode.PLACING);
            // The remembered placing2d value decides which screen the editor opens.
            assertEquals(install, screen() instanceof SnappingPlacingScreen);
            built();
            input().keyDown(Input.Keys.BACK);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The building was not installed in your world.", shadowOf(dialog).getMessage());
            dialog.getButton(install ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            until(editor::isFinishing);
            frames(1);
            assertEquals(install ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
            assertEquals(install, placed().contains("position -1024 71 1536"));
            // Ended inside the loop so that the second start gets a fresh editor and database.
            end();
        }
    }

    @Test
    public void placingMakesUpForEachTurn() throws Exception {
        String array = startWithBuilding(Mode.PLACING).getIntent().getStringExtra("filePath");
        // Each case is rotation, then expected x and z: from the start offsets -1024, 1536 the
        // turn adds 32, 32 at 180 and -256, 288 at 270.
        int[][] cases = {{180, -992, 1568}, {270, -1280, 1824}};
        for (int[] c : cases) {
            // Built by hand with the same layers 72 to 255, world top 256 and start offsets as
            // startWithBuilding; only the rotation changes.
            PlacingScreen s = new SnappingPlacingScreen(game(), array, "", 72, 255, 2, 1, 256, -1024, 1536, c[0]);
            game().switchScreen(s);
            // prepareWorld places the building at once, and the file is polled over frames until
            // the expected lines appear.
            s.prepareWorld();
            String position = "rotation " + c[0] + "\nposition " + c[1] + " 71 " + c[2] + "\n";
            until(() -> {
                // Wrapped because the supplier cannot throw the checked exception that placed()
                // declares.
                try {
                    return placed().endsWith(position);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
    }
}
