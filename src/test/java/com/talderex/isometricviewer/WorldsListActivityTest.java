/*
 * Drives WorldsListActivity under Robolectric in its three modes. SELECTING lists worlds and
 * passes the editor's result back to its caller. PLACING backs up the tapped world before starting
 * the editor, then shows DonePlacingDialog. RESTORING lists backups and copies one over its world.
 * Copies run as AsyncTasks on the paused copier, so each happens only when a test calls
 * copier.runAll, and its outcome reaches the activity only after idle drains the main looper.
 */
package com.talderex.isometricviewer;

import static com.talderex.isometricviewer.Utils.ZipUtilsTest.read;
import static com.talderex.isometricviewer.Utils.ZipUtilsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.isometricviewer.Utils.WorldManager;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The start, the world list in its three modes, the copy task and the done-placing dialog. */
@RunWith(RobolectricTestRunner.class)
public class WorldsListActivityTest {

    /**
     * Holds queued background work until runAll, so a test can see the state while a copy is
     * pending, such as the progress dialog shown and no editor started.
     */
    private final PausedExecutorService copier = new PausedExecutorService();
    /**
     * Both are taken from the activity's own static fields; the editor's path equals worlds plus
     * the folder name, so worlds ends with a separator.
     */
    private String worlds, backups;

    @Before
    public void setUp() throws Exception {
        worlds = path("MINECRAFT_WORLDS_PATH");
        backups = path("BACKUPS_PATH");
        // Wipes worlds and backups left by an earlier test; only the worlds folder is made again,
        // so a backups folder appears only once a copy creates it.
        WorldManager.deleteRecursively(new File(path("EXTERNAL_DATA_PATH")));
        new File(worlds).mkdirs();
        // Sends every AsyncTask's background work to copier.
        ShadowPausedAsyncTask.overrideExecutor(copier);
        // Granted so setup can read the folder; one test denies it again to cover the request
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The storage paths the activity built from the external storage directory. */
    static String path(String field) throws Exception {
        Field f = WorldsListActivity.class.getDeclaredField(field);
        // The fields are read by reflection and as statics, hence get(null).
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** Installs an app whose activity answers the action in the category (and, if given, the scheme). */
    static ComponentName app(String app, String action, String category, String scheme) {
        ComponentName activity = new ComponentName(app, app + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered first so the filter has one to attach to; with a null scheme,
        // the filter carries no data scheme.
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /** A world folder as the game writes it: level.dat, a database file and, if named, levelname.txt. */
    static File world(String root, String folder, String levelName) throws Exception {
        File dir = new File(root, folder);
        // level.dat marks a folder as a world: a folder with only db/CURRENT is left out of the
        // list. The text MANIFEST-1 in CURRENT later tells a restored copy from an edited one.
        write(new File(dir, "level.dat"), "level");
        write(new File(dir, "db/CURRENT"), "MANIFEST-1");
        if (levelName != null) write(new File(dir, "levelname.txt"), levelName);
        return dir;
    }

    static ActivityController<WorldsListActivity> open(Mode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldsListActivity.class);
        // setup runs create, start and resume, so the list is filled before this returns.
        return Robolectric.buildActivity(WorldsListActivity.class, intent.putExtra(AndroidLauncher.MODE_EXTRA, mode)).setup();
    }

    static void idle() {
        // Runs the messages posted to the main looper, such as a finished copy reporting back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(Activity activity) {
        ListView list = activity.findViewById(R.id.worldList);
        List<String> names = new ArrayList<>();
        // The guards give an empty list when the no-worlds screen has no ListView or the ListView
        // has no adapter yet; sorting makes the result independent of folder order.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        Collections.sort(names);
        return names;
    }

    static void tap(Activity activity, String name) {
        // Matches by substring and clicks the first hit, so the names in one test must not contain
        // one another.
        shadowOf((ListView) activity.findViewById(R.id.worldList)).clickFirstItemContainingText(name);
        idle();
    }

    @Test
    public void mainActivityOpensTheListInSelectingModeAndFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WorldsListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Mode.SELECTING, started.getSerializableExtra(AndroidLauncher.MODE_EXTRA));
        assertTrue(main.isFinishing());
    }

    @Test
    public void listShowsWorldNamesAndRefreshesOnResumeAndAfterPermission() throws Exception {
        ActivityController<WorldsListActivity> list = open(Mode.SELECTING);
        // With an empty worlds folder there is no ListView; the content view's first child is a
        // TextView with the no_worlds text.
        assertNull(list.get().findViewById(R.id.worldList));
        TextView noWorlds = (TextView) ((ViewGroup) list.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(list.get().getString(R.string.no_worlds), noWorlds.getText().toString());

        world(worlds, "w1", "My World\nsecond line");
        // Pausing and resuming rescans the folder and picks up the world added after creation;
        // only the first line of levelname.txt is shown.
        list.pause().resume();
        assertEquals(List.of("My World"), names(list.get()));

        // Created without the storage permission: the system asks, and the grant fills the list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only create runs here, and the permission request is already made by then. The result is
        // fed in by hand with request code 0, and the names appear only after idle.
        WorldsListActivity asking = Robolectric.buildActivity(WorldsListActivity.class,
                new Intent().putExtra(AndroidLauncher.MODE_EXTRA, Mode.SELECTING)).create().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(names(asking).isEmpty());
        asking.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(List.of("My World"), names(asking));
    }

    @Test
    public void worldNamesComeFromLevelNameOrFolder() throws Exception {
        // a is named by the first line of its levelname.txt, and b has none, so it falls back to
        // its folder name. empty, whose levelname.txt is blank, is not listed at all. noMarker
        // lacks level.dat and plain.txt is a file, so neither is listed.
        world(worlds, "a", "Castle\nignored");
        world(worlds, "b", null);
        world(worlds, "empty", "");
        write(new File(worlds, "noMarker/db/CURRENT"), "x");
        write(new File(worlds, "plain.txt"), "x");
        WorldsListActivity list = open(Mode.SELECTING).get();
        assertEquals(List.of("Castle", "b"), names(list));
    }

    @Test
    public void selectingStartsTheEditorAndHandsItsResultToTheCaller() throws Exception {
        world(worlds, "w", "World");
        // The intent MainActivity actually sends is reused so the mode extra matches it, with an
        // author added to check that it is forwarded.
        Intent fromMain = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        fromMain.putExtra(AndroidLauncher.AUTHOR_EXTRA, "someone");
        ActivityController<WorldsListActivity> c = Robolectric.buildActivity(WorldsListActivity.class, fromMain).setup();
        WorldsListActivity list = c.get();
        // Cleared so the next started activity is the editor started by the tap.
        shadowOf(list).clearNextStartedActivities();

        tap(list, "World");
        IntentForResult editor = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AndroidLauncher.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(AndroidLauncher.WORLD_SELECT_REQUEST_CODE, editor.requestCode);
        // The editor gets the world's folder path, not its display name.
        assertEquals(worlds + "w", editor.intent.getStringExtra("pathToMinecraftWorld"));
        assertEquals(Mode.SELECTING, editor.intent.getSerializableExtra(AndroidLauncher.MODE_EXTRA));
        assertEquals("someone", editor.intent.getStringExtra(AndroidLauncher.AUTHOR_EXTRA));

        tap(list, "World");
        assertNull("a second tap before resume is ignored", shadowOf(list).getNextStartedActivityForResult());
        // Pausing and resuming lifts that block, so the third tap starts the editor again.
        c.pause().resume();
        tap(list, "World");
        assertEquals(AndroidLauncher.WORLD_SELECT_REQUEST_CODE, shadowOf(list).getNextStartedActivityForResult().requestCode);

        Intent selection = new Intent().putExtra(AndroidLauncher.TOP_Y_EXTRA, 9);
        // The very intent the editor returned becomes the list's own result, as assertSame shows,
        // and the list finishes.
        shadowOf(list).receiveResult(editor.intent, Activity.RESULT_OK, selection);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertSame(selection, shadowOf(list).getResultIntent());
        assertTrue(list.isFinishing());
    }

    @Test
    public void otherEditorResultsAreNotForwarded() throws Exception {
        world(worlds, "w", "World");
        WorldsListActivity list = open(Mode.SELECTING).get();
        // None of these four results is passed on: a cancelled selection, an OK selection without
        // data, an OK placing without data and a cancelled placing. So a placing result needs
        // RESULT_OK and a non-null intent to show the dialog.
        shadowOf(list).callOnActivityResult(AndroidLauncher.WORLD_SELECT_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        shadowOf(list).callOnActivityResult(AndroidLauncher.WORLD_SELECT_REQUEST_CODE, Activity.RESULT_OK, null);
        shadowOf(list).callOnActivityResult(AndroidLauncher.PLACE_WORLD_REQUEST_CODE, Activity.RESULT_OK, null);
        shadowOf(list).callOnActivityResult(AndroidLauncher.PLACE_WORLD_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertFalse(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertNull(list.getFragmentManager().findFragmentByTag(DonePlacingDialog.DONE_PLACING_TAG));
        assertFalse(list.placingDone);
    }

    /** Taps the world in PLACING mode, runs the backup and returns RESULT_OK from the editor. */
    private DonePlacingDialog place(ActivityController<WorldsListActivity> c, String name) {
        WorldsListActivity list = c.get();
        tap(list, name);
        // The backup has to finish before the editor is started.
        copier.runAll();
        idle();
        IntentForResult editor = shadowOf(list).getNextStartedActivityForResult();
        // Cleared so later checks see only what the dialog starts.
        shadowOf(list).clearNextStartedActivities();
        // The result is delivered while paused and followed by resume, as when returning from the
        // editor; the dialog is looked up only after idle.
        c.pause();
        shadowOf(list).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        c.resume();
        idle();
        return (DonePlacingDialog) list.getFragmentManager().findFragmentByTag(DonePlacingDialog.DONE_PLACING_TAG);
    }

    @Test
    public void placingBacksUpTheWorldThenStartsTheEditorAndShowsDoneDialog() throws Exception {
        world(worlds, "w", "World");
        Intent fromPhoto = new Intent().putExtra(AndroidLauncher.MODE_EXTRA, Mode.PLACING)
                .putExtra(AndroidLauncher.FILE_PATH_EXTRA, "/cache/array");
        ActivityController<WorldsListActivity> c = Robolectric.buildActivity(WorldsListActivity.class, fromPhoto).setup();
        WorldsListActivity list = c.get();

        tap(list, "World");
        // The progress dialog shows at the tap, while the copy still waits in copier.
        BackupProgressDialog progress = (BackupProgressDialog) list.getFragmentManager().findFragmentByTag(BackupProgressDialog.DIALOG_TAG);
        assertTrue(progress.getDialog().isShowing());
        assertEquals(list.getString(R.string.backup_dialog_title), shadowOf(progress.getDialog()).getTitle().toString());
        assertNull("the editor waits for the backup", shadowOf(list).peekNextStartedActivityForResult());

        copier.runAll();
        idle();
        // The backup lands under backups in a folder named after the world's folder, w, not after
        // its level name.
        assertEquals("MANIFEST-1", read(new File(backups, "w/db/CURRENT")));
        assertEquals("World", read(new File(backups, "w/levelname.txt")));
        // The check accepts either no Dialog or one that is no longer showing.
        assertFalse(progress.getDialog() != null && progress.getDialog().isShowing());
        IntentForResult editor = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AndroidLauncher.PLACE_WORLD_REQUEST_CODE, editor.requestCode);
        assertEquals(worlds + "w", editor.intent.getStringExtra("pathToMinecraftWorld"));
        assertEquals("/cache/array", editor.intent.getStringExtra(AndroidLauncher.FILE_PATH_EXTRA));

        // Here the result arrives without a pause. The dialog still shows, the list's result is
        // RESULT_OK and placingDone is set.
        shadowOf(list).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        idle();
        DonePlacingDialog done = (DonePlacingDialog) list.getFragmentManager().findFragmentByTag(DonePlacingDialog.DONE_PLACING_TAG);
        assertTrue(done.getDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.placingDone);
    }

    @Test
    public void aFailedBackupStartsNoEditorAndTapsWorkAgain() throws Exception {
        world(worlds, "w", "World");
        // A plain file where the backups folder belongs makes the backup fail.
        write(new File(backups), "a file where the backups folder goes");
        WorldsListActivity list = open(Mode.PLACING).get();
        tap(list, "World");
        copier.runAll();
        idle();
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertEquals(list.getString(R.string.copy_failed), ShadowToast.getTextOfLatestToast());
        // A new task is queued, so the failure left taps enabled.
        tap(list, "World");
        assertTrue(copier.hasQueuedTasks());
    }

    @Test
    public void donePlacingDialogOpensMinecraftPlacesElsewhereAndUndoes() throws Exception {
        File w = world(worlds, "w", "World");
        ActivityController<WorldsListActivity> c = open(Mode.PLACING);
        WorldsListActivity list = c.get();
        DonePlacingDialog done = place(c, "World");

        // With no matching launcher app installed, openMinecraft returns false and starts nothing.
        assertFalse("no Minecraft installed", done.openMinecraft());
        assertNull(shadowOf(list).getNextStartedActivity());
        // Once an app with that package and a launcher activity is registered, the button starts
        // that activity with the LAUNCHER category.
        ComponentName game = app("com.netease.x19", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        done.getView().findViewById(R.id.open_minecraft_btn).performClick();
        Intent minecraft = shadowOf(list).getNextStartedActivity();
        assertEquals(game, minecraft.getComponent());
        assertTrue(minecraft.hasCategory(Intent.CATEGORY_LAUNCHER));

        // Placing in another world dismisses the dialog and clears placingDone, so a new world can
        // be tapped.
        done.getView().findViewById(R.id.place_in_another_world_btn).performClick();
        idle();
        assertFalse(done.isAdded());
        assertFalse(list.placingDone);

        done = place(c, "World");
        // Changes the world after its backup: CURRENT is edited and a new table file is added.
        write(new File(w, "db/CURRENT"), "MANIFEST-2");
        write(new File(w, "db/000005.ldb"), "placed");
        done.getView().findViewById(R.id.undo_changes_btn).performClick();
        copier.runAll();
        idle();
        assertFalse(done.isAdded());
        // Undo copies the backup back: CURRENT reads MANIFEST-1 again and the added file is gone,
        // so the world folder is replaced rather than merged.
        assertEquals("MANIFEST-1", read(new File(w, "db/CURRENT")));
        assertFalse(new File(w, "db/000005.ldb").exists());
        assertEquals(list.getString(R.string.done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoringListsBackupsAndCopiesTheTappedOneOverTheWorld() throws Exception {
        // The backup and the world share the folder name w but differ in level name and contents;
        // RESTORING lists only the backup's name.
        world(backups, "w", "Old");
        File w = world(worlds, "w", "New");
        write(new File(w, "db/CURRENT"), "MANIFEST-9");
        write(new File(w, "db/000009.ldb"), "later");
        WorldsListActivity list = open(Mode.RESTORING).get();
        assertEquals(List.of("Old"), names(list));

        tap(list, "Old");
        Dialog progress = ((BackupProgressDialog) list.getFragmentManager().findFragmentByTag(BackupProgressDialog.DIALOG_TAG)).getDialog();
        assertEquals(list.getString(R.string.restoring_dialog_title), shadowOf(progress).getTitle().toString());
        copier.runAll();
        idle();
        // The world now matches the backup: its level name and CURRENT are restored and the later
        // table file is gone. A done toast shows and no editor starts.
        assertEquals("Old", read(new File(w, "levelname.txt")));
        assertEquals("MANIFEST-1", read(new File(w, "db/CURRENT")));
        assertFalse(new File(w, "db/000009.ldb").exists());
        assertEquals(list.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        tap(list, "Old");
        assertTrue("taps work again after a restore", copier.hasQueuedTasks());
    }
}
