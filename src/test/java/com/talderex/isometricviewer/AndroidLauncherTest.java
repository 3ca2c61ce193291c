/*
 * Drives AndroidLauncher under Robolectric the way the world list starts it: launch() makes a
 * world, opens WorldsListActivity in SELECTING mode, taps that world and builds the editor from
 * the intent the list started for a result. Each test then calls the editor's LauncherCallbacks
 * directly and checks what it left behind: the result intent and its files, toasts, alert dialogs
 * and started intents. The controller field holds the one running editor. tearDown finishes it
 * after each test, and launch calls tearDown first, so a test can launch twice without two editors
 * holding the process-wide database.
 */
package com.talderex.isometricviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.talderex.isometricviewer.Screen.placement.BuildingSelectScreen;
import com.talderex.isometricviewer.Utils.LevelDB.DbSession;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The editor host, started as the world list starts it, and its LauncherCallbacks. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    /**
     * The editor started by the latest launch(), or null once tearDown has ended it.
     */
    private ActivityController<AndroidLauncher> controller;

    @Before
    public void setUp() {
        // READ_EXTERNAL_STORAGE is granted to the application before every test, so the list and
        // the editor start with that permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Pausing a finishing editor disposes the game, which closes the process-wide database. */
    @After
    public void tearDown() {
        // Null when nothing was launched or it was already ended, so tearDown may run twice, since
        // both launch() and the @After call it.
        if (controller != null) {
            // finish() comes before pause() so that the pause is that of a finishing editor, the
            // case that disposes the game and closes the database.
            controller.get().finish();
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Taps a world in the list opened in SELECTING mode and starts the editor with the list's intent. */
    private AndroidLauncher launch() throws Exception {
        // Ends an editor left from an earlier launch in the same test before the new one opens the
        // database.
        tearDown();
        String worlds = WorldsListActivityTest.path("MINECRAFT_WORLDS_PATH");
        WorldsListActivityTest.world(worlds, "w", "World");
        WorldsListActivity list = WorldsListActivityTest.open(Mode.SELECTING).get();
        WorldsListActivityTest.tap(list, "World");
        // The editor gets exactly the intent the list asked to start for a result, extras
        // included, rather than one built here.
        Intent editor = shadowOf(list).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(AndroidLauncher.class, editor).setup();
        return controller.get();
    }

    @Test
    public void editorBuildsTheGameAndEndsWithTheSelection() throws Exception {
        // A 2048x1024 shot has a longer side of twice 1024, so the preview is expected halved to
        // 1024x512.
        BufferedImage shot = new BufferedImage(2048, 1024, BufferedImage.TYPE_INT_ARGB);
        ImageIO.write(shot, "png", new File(Environment.getExternalStorageDirectory(), "building.png"));
        AndroidLauncher editor = launch();

        IsometricGame game = (IsometricGame) Gdx.app.getApplicationListener();
        assertTrue(game.getScreen() instanceof BuildingSelectScreen);
        assertTrue(DbSession.getInstance().isOpen());

        // The arguments are in the order the extras are read back below: bottom 1, top 5, chunks
        // on Y 2, chunks on X 3, world top 256.
        editor.finishWithResult(1, 5, 2, 3, 256);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(1, result.getIntExtra(AndroidLauncher.BOTTOM_Y_EXTRA, -1));
        assertEquals(5, result.getIntExtra(AndroidLauncher.TOP_Y_EXTRA, -1));
        assertEquals(2, result.getIntExtra(AndroidLauncher.CHUNKS_ON_Y_EXTRA, -1));
        assertEquals(3, result.getIntExtra(AndroidLauncher.CHUNKS_ON_X_EXTRA, -1));
        assertEquals(256, result.getIntExtra(AndroidLauncher.WORLD_TOP_EXTRA, -1));
        assertTrue(result.hasExtra(AndroidLauncher.AUTHOR_EXTRA));
        File jpeg = new File(result.getStringExtra(AndroidLauncher.SCREEN_PATH_EXTRA));
        assertEquals("building.jpeg", jpeg.getName());
        assertSize(1024, 512, jpeg);
        File array = new File(result.getStringExtra(AndroidLauncher.ARRAY_PATH_EXTRA));
        // The block array goes in the cache folder, and the block-entities array sits beside it
        // under the same name with BLOCK_ENTITIES_PREFIX in front.
        assertEquals(editor.getCacheDir(), array.getParentFile());
        assertEquals(new File(editor.getCacheDir(), AndroidLauncher.BLOCK_ENTITIES_PREFIX + array.getName()).getPath(),
                result.getStringExtra(AndroidLauncher.BLOCK_ENTITIES_ARRAY_PATH_EXTRA));
    }

    static void assertSize(int width, int height, File jpeg) throws Exception {
        BufferedImage image = ImageIO.read(jpeg);
        // Compared as one WxH string so that a failure shows both sides at once.
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void previewKeepsTheAspectWithTheLongerSideAt1024AndIsBlankWithoutAShot() throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "building.png");
        // A 300x600 portrait shot: the longer side, 600, is scaled to 1024, so the width becomes
        // 300 * 1024 / 600 = 512.
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_ARGB), "png", png);
        AndroidLauncher editor = launch();
        editor.finishWithResult(0, 1, 1, 1, 256);
        assertSize(512, 1024, new File(shadowOf(editor).getResultIntent().getStringExtra(AndroidLauncher.SCREEN_PATH_EXTRA)));

        png.delete();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        // With the PNG deleted and invalid data no longer decoded, this launch has no shot, and
        // its preview is a blank 32x32.
        editor = launch();
        editor.finishWithResult(0, 1, 1, 1, 256);
        assertSize(32, 32, new File(shadowOf(editor).getResultIntent().getStringExtra(AndroidLauncher.SCREEN_PATH_EXTRA)));
    }

    @Test
    public void toastsShowTheirTextAndTheMaxHeightToastAtMostOnceASecond() throws Exception {
        AndroidLauncher editor = launch();
        // A baseline, since toasts shown during launch are counted too.
        int shown = ShadowToast.shownToastCount();
        editor.showToast("warning", WorldUtils.TOAST_TYPE_WARNING);
        assertEquals("warning", ShadowToast.getTextOfLatestToast());
        // Type 1 shows nothing: only the warning and the error toast raise the count, by 2.
        editor.showToast("unknown", 1);
        editor.showErrorToast("failed");
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertEquals(shown + 2, ShadowToast.shownToastCount());

        // The text is the minecraftMaxHeight string with the height appended.
        editor.showMaxHeightToast(7);
        assertEquals(editor.getString(R.string.minecraftMaxHeight) + 7, ShadowToast.getTextOfLatestToast());
        // Within a second of the last one this toast is dropped; after the 1100 ms sleep the next
        // one is shown again.
        editor.showMaxHeightToast(8);
        assertEquals(shown + 3, ShadowToast.shownToastCount());
        Thread.sleep(1100);
        editor.showMaxHeightToast(9);
        assertEquals(shown + 4, ShadowToast.shownToastCount());

        // Shows the done toast, sets RESULT_OK and finishes the editor.
        editor.showDoneAndFinish();
        assertEquals(editor.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    /**
     * Clicks a button of the newest dialog, then idles the main looper so handlers posted by the
     * click run before the test checks.
     */
    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void errorDialogsExitTheEditor() throws Exception {
        AndroidLauncher editor = launch();
        // Each dialog becomes the newest, so message() reads the one just shown.
        editor.showFatalError();
        assertEquals(editor.getString(R.string.exit_from_your_world), message());
        editor.showDbCorruptedDialog();
        assertEquals(editor.getString(R.string.db_is_corrupted), message());
        // The negative button of the corrupted-database dialog finishes the editor.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void youtubeOpensTheAppOrElseTheWebPage() throws Exception {
        AndroidLauncher editor = launch();
        // With activity checks on, only intents that a registered app resolves can be started, so
        // the apps registered through WorldsListActivityTest.app decide which branch runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WorldsListActivityTest.app("browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");
        editor.openYoutube("abc");
        assertEquals("http://www.youtube.com/watch?v=abc", shadowOf(editor).getNextStartedActivity().getDataString());

        // Once an app handles the vnd.youtube scheme, the same call opens the id in that app
        // instead of the browser.
        WorldsListActivityTest.app("youtube", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "vnd.youtube");
        editor.openYoutube("abc");
        assertEquals("vnd.youtube:abc", shadowOf(editor).getNextStartedActivity().getDataString());
    }
}
