/*
 * Exercises the generating screen through its toolbar and dialogs: loading the preview, setting
 * the maximum size, running a conversion to blocks, cancelling it, finishing it while the screen
 * is stopped, failing on an undecodable file, and the save dialog's two outcomes. The conversion
 * runs off the main thread, so tests poll with await, idling the main looper each pass, and look
 * dialogs up by fragment tag through shown. generateHeld pauses a run at a known point by holding
 * a lock from another thread. This lets a test read the progress dialog before the run ends, or
 * cancel the run midway.
 */
package com.talderex.photocrafter.Controller;

import static com.talderex.photocrafter.generator.MapGeneratorTest.png;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toolbar;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talderex.isometricviewer.Screen.Editor;
import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.photocrafter.Activity.GeneratingActivity;
import com.talderex.photocrafter.Activity.WorldListWIthAdsActivity;
import com.talderex.photocrafter.Model.ResourceManager;
import com.talderex.photocrafter.View.dialog.OptionsDialogFragment;
import com.talderex.photocraftzh.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GeneratingFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so a test can step the activity through pause, state saving and stop while a run is
     * held.
     */
    private ActivityController<GeneratingActivity> run;
    private GeneratingActivity activity;

    private GeneratingActivity start(File image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneratingActivity.class)
                .putExtra(GeneratingFragment.PATH_ARG, image.getPath());
        run = Robolectric.buildActivity(GeneratingActivity.class, intent).setup();
        return activity = run.get();
    }

    /** Runs the main looper until done holds (the conversion runs on the app's own pool). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 2 ms for at most 20 seconds; each pass idles the main looper first, so
        // results the background run posted are delivered before done is checked.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private void click(int menuItem) {
        shadowOf(Looper.getMainLooper()).idle(); // a tap comes after what the last one posted
        ((Toolbar) activity.findViewById(R.id.photocrafter_toolbar)).getMenu().performIdentifierAction(menuItem, 0);
        // Idling after the tap lets a dialog the action opens reach its showing state before shown
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment shown(String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment still in the manager whose dialog was dismissed counts as not shown, so
        // callers can test for null after a dismissal.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private DialogFragment generate() throws InterruptedException {
        click(R.id.action_generate);
        await(() -> shown("saveDialog") != null);
        return shown("saveDialog");
    }

    /**
     * Clicks Generate while another thread holds the block-tile cache the run takes its first tile
     * from, so the run waits there (after opening its progress dialog) until release holds.
     */
    private ProgressDialog generateHeld(BooleanSupplier release) throws Exception {
        Object cache = Editor.field(ResourceManager.getInstance(), "memoryCache");
        CountDownLatch held = new CountDownLatch(1);
        // The holder enters the cache's monitor before counting down, so the Generate tap only
        // happens once the lock is already taken.
        Thread holder = new Thread(() -> {
            synchronized (cache) {
                held.countDown();
                while (!release.getAsBoolean()) LockSupport.parkNanos(1000000);
            }
        });
        // Daemon, so a holder whose release never becomes true cannot keep the test JVM running.
        holder.setDaemon(true);
        holder.start();
        held.await();
        click(R.id.action_generate);
        await(() -> shown("ProgressDialogFragment") != null);
        return (ProgressDialog) shown("ProgressDialogFragment").getDialog();
    }

    /** An 8x8 image whose 4x4 quarters are two-colour checkers averaging to four block colours. */
    private File quarters() throws Exception {
        int[][] pairs = {{0xff000000, 0xffffffff}, {0xffdc4540, 0xff640904}, // grey (stone), red wool
                {0xff98d737, 0xff489b00}, {0xffffe664, 0xffedba16}};        // lime wool, gold block
        int[] px = new int[64];
        for (int i = 0; i < 64; i++) {
            int x = i % 8, y = i / 8;
            // The quarter index is (y/4)*2 + x/4, and the colour within its pair alternates with
            // (x+y)%2; for x=5, y=2 that is quarter 1, the red pair, and its second colour.
            px[i] = pairs[(y / 4) * 2 + x / 4][(x + y) % 2];
        }
        return png(tmp.newFile(), 8, 8, px);
    }

    private int[] pixels(Bitmap b, int x, int y) {
        int[] p = new int[256];
        // Copies one 16x16 block of pixels starting at (x, y) with row stride 16, the size of a
        // block tile.
        b.getPixels(p, 0, 16, x, y, 16, 16);
        return p;
    }

    @Test
    public void generateConvertsTheImageToBlocksWithTheOptionsSize() throws Exception {
        start(quarters());
        SubsamplingScaleImageView preview = activity.findViewById(R.id.previewImg);
        // The preview reports the source width 8 once the image has loaded, so options and
        // generation start on a loaded image.
        await(() -> preview.getSWidth() == 8);

        click(R.id.action_options);
        DialogFragment options = shown("optionsDialog");
        ((EditText) options.getDialog().findViewById(R.id.maxWidth)).setText("2");
        ((EditText) options.getDialog().findViewById(R.id.maxHeight)).setText("2");
        // The test relies on leaving with Back keeping the typed sizes; the progress maximum of 4
        // below depends on it.
        options.getDialog().onBackPressed();

        AtomicBoolean go = new AtomicBoolean();
        ProgressDialog progress = generateHeld(go::get);
        // Read while the run is still held, so the maximum is already set before any block is
        // placed.
        assertEquals(4, progress.getMax()); // 2x2 blocks
        go.set(true);
        assertNotNull(generate().getDialog().findViewById(R.id.importToMinecraftBtn));
        // The last progress value reported is 3, one below the maximum of 4.
        assertEquals(3, progress.getProgress());
        assertFalse(progress.isShowing());

        Bitmap result = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "generated.png").getPath());
        // Two blocks of 16-pixel tiles on each side give 32 pixels.
        assertEquals(32, result.getWidth());
        assertEquals(32, result.getHeight());
        // Tile names follow the order of the quarters: top-left, top-right, bottom-left,
        // bottom-right.
        String[] tiles = {"1", "35-14", "35-5", "41"};
        for (int i = 0; i < 4; i++) {
            Bitmap tile = BitmapFactory.decodeStream(activity.getAssets().open("blocks/" + tiles[i] + ".png"));
            // Block i sits at column i%2 and row i/2, so i=3 is compared at (16, 16).
            assertArrayEquals(tiles[i], pixels(tile, 0, 0), pixels(result, i % 2 * 16, i / 2 * 16));
        }
        // Once generated, the preview switches to the 32-pixel result.
        await(() -> preview.getSWidth() == 32);
    }

    @Test
    public void cancelStopsTheRunAndFreesGenerate() throws Exception {
        start(quarters());
        // The holder releases only once ThreadPool reports it is stopped, so the held run resumes
        // after the cancel has stopped it.
        ProgressDialog progress = generateHeld(ThreadPool::isStopped);
        // Back on the progress dialog is the cancel.
        progress.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertNull(shown("saveDialog"));
        File blocks = new File(activity.getCacheDir(), "tempReading");
        // A cancelled run leaves no block file in the cache directory.
        assertFalse(blocks.exists());

        generate();
        // A full run afterwards still works and writes 98304 bytes, the size of one chunk's block
        // array as MapGeneratorTest checks.
        assertEquals(98304, blocks.length());
    }

    @Test
    public void aRunThatEndsInTheBackgroundStillLeavesTheSaveDialog() throws Exception {
        start(quarters());
        AtomicBoolean go = new AtomicBoolean();
        generateHeld(go::get);
        // The screen is paused, saves its state and is stopped before the held run is let go, so
        // the run ends with the activity in the background.
        run.pause().saveInstanceState(new Bundle()).stop();
        go.set(true);
        // Checked by tag only, since a stopped activity's dialog need not be showing.
        await(() -> activity.getFragmentManager().findFragmentByTag("saveDialog") != null);
    }

    @Test
    public void anImageThatCannotBeDecodedShowsTheErrorAndCloses() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode it as a device does: null
        File bad = tmp.newFile();
        Files.write(bad.toPath(), "not a picture".getBytes());
        start(bad);
        click(R.id.action_generate);
        await(activity::isFinishing);
        // The error reaches the user as a toast with the image_not_loaded text.
        assertEquals(activity.getString(R.string.image_not_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsKeepDigitsOnlyEmptyGives150AndZeroGives1() throws Exception {
        start(quarters());
        click(R.id.action_options);
        OptionsDialogFragment options = (OptionsDialogFragment) shown("optionsDialog");
        EditText width = options.getDialog().findViewById(R.id.maxWidth);
        EditText height = options.getDialog().findViewById(R.id.maxHeight);
        // Each case is width text, height text, expected width and expected height. Non-digits are
        // dropped ("1a5" gives 15, " 2x0 " gives 20), empty gives 150, and zero, also written
        // "00", gives 1.
        String[][] cases = {{"1a5", " 2x0 ", "15", "20"}, {"", "", "150", "150"}, {"0", "00", "1", "1"}};
        for (String[] c : cases) {
            width.setText(c[0]);
            height.setText(c[1]);
            assertEquals(c[0], Integer.parseInt(c[2]), options.getMaxWidth());
            assertEquals(c[1], Integer.parseInt(c[3]), options.getMaxHeight());
        }
    }

    @Test
    public void saveDialogSavesThePictureOrImportsIntoAWorld() throws Exception {
        // A 2x1 image is one row of blocks, which fixes the import extras checked at the end.
        start(png(tmp.newFile(), 2, 1, 0xff000000, 0xffffffff));
        String hint = activity.getString(R.string.convert_your_image);
        // Before any run, both actions only toast the convert_your_image hint and start nothing.
        activity.saveAsPicture();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        activity.importToMinecraft();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Rounded down to the whole second, since the file name holds the time only to the second.
        long before = System.currentTimeMillis() / 1000 * 1000;
        generate().getDialog().findViewById(R.id.saveAsPictureBtn).performClick();
        long after = System.currentTimeMillis();
        assertEquals(activity.getString(R.string.imageSavedStr), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Photocrafter").listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("Photocrafter-\\d{8}_\\d{6}\\.png"));
        // The name is "Photocrafter-" (13 characters) followed by the 15-character timestamp, so
        // substring(13, 28) is the timestamp.
        long time = new SimpleDateFormat("yyyyMMdd_HHmmss").parse(name.substring(13, 28)).getTime();
        assertTrue(name, time >= before && time <= after);
        // The saved picture is a byte copy of generated.png in the app's files directory.
        assertArrayEquals(Files.readAllBytes(new File(activity.getFilesDir(), "generated.png").toPath()),
                Files.readAllBytes(saved[0].toPath()));

        // A second run gives a fresh save dialog for the import path.
        View importButton = generate().getDialog().findViewById(R.id.importToMinecraftBtn);
        importButton.performClick();
        Intent world = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorldListWIthAdsActivity.class.getName(), world.getComponent().getClassName());
        assertEquals(WorldUtils.Mode.PLACING, world.getSerializableExtra("mode"));
        // The world screen gets the block file the run wrote to the cache directory.
        assertEquals(new File(activity.getCacheDir(), "tempReading").getAbsolutePath(), world.getStringExtra("filePath"));
        assertEquals("", world.getStringExtra("fileBlockEntitiesPath"));
        assertEquals(255, world.getIntExtra("bottomY", -1)); // the image's one row of blocks
        assertEquals(255, world.getIntExtra("topY", -1));
        // One chunk on each axis, since the image fits in a single chunk.
        assertEquals(1, world.getIntExtra("chunksOnY", -1));
        assertEquals(1, world.getIntExtra("chunksOnX", -1));
        assertEquals(256, world.getIntExtra("worldTop", -1));
        shadowOf(Looper.getMainLooper()).idle();
        // After the world screen starts, the save dialog is dismissed.
        assertNull(shown("saveDialog"));
    }
}
