package com.talderex.isometricviewer.Screen;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Environment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.talderex.device.InputStandIn;
import com.talderex.device.ShadowAndroidApplication;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.IsometricGame;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Runs the editor as WorldsListActivity starts it, on the device stand-in, and acts on it as a user does. */
public final class Editor {
    public static ActivityController<AndroidLauncher> run;
    public static File world;

    /** A world folder (with its db folder) and the launch extras: the mode, then name/value pairs. */
    public static AndroidLauncher start(Mode mode, Object... extras) {
        world = new File(Environment.getExternalStorageDirectory(), "minecraftWorlds/w");
        // Gives the world its db folder. mkdirs does nothing when an earlier test already made it.
        new File(world, "db").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class)
                .putExtra("pathToMinecraftWorld", world.getPath()).putExtra(AndroidLauncher.MODE_EXTRA, mode);
        // Extras are name/value pairs, so an odd count throws. Values must be a String or an
        // Integer, or the cast fails.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof String) intent.putExtra((String) extras[i], (String) extras[i + 1]);
            else intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
        }
        run = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        return run.get();
    }

    /** The photo import's building: a block array two chunks wide, from layer 72 up to 255. */
    public static AndroidLauncher startWithBuilding(Mode mode) throws Exception {
        File array = new File(Environment.getExternalStorageDirectory(), "photo.array");
        java.nio.file.Files.write(array.toPath(), new byte[16]);
        // Layers 72 to 255 make the building 184 layers tall.
        return start(mode, "filePath", array.getPath(), "fileBlockEntitiesPath", "", "bottomY", 72, "topY", 255,
                "chunksOnY", 1, "chunksOnX", 2, "worldTop", 256);
    }

    /** Finishes and pauses the editor, which disposes the game and closes the database. */
    public static void end() {
        // The same order as the launcher test: finish, then pause, so the game is disposed.
        if (run != null) {
            run.get().finish();
            run.pause().stop().destroy();
            run = null;
        }
    }

    public static IsometricGame game() {
        return (IsometricGame) Gdx.app.getApplicationListener();
    }

    @SuppressWarnings("unchecked")
    public static <T> T screen() {
        return (T) game().getScreen();
    }

    public static PerspectiveCamera camera() {
        return ((WorldScreen) screen()).camera;
    }

    public static InputStandIn input() {
        return ShadowAndroidApplication.input();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The 1 ms sleep makes the clock advance between frames.
            sleep(1);
            ShadowAndroidApplication.frame();
        }
    }

    /** Runs frames (which take in the meshes built in the background) until the condition holds. */
    public static void until(BooleanSupplier done) {
        // A 20 s limit turns a hung background build into a test failure instead of a hang.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            frames(1);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Until the background build of the current screen is over. */
    public static void built() {
        until(() -> !((WorldScreen) screen()).building);
    }

    /** Screen pixels of the middle of the shown part of the nth HUD button with the named image. */
    static Vector2 at(String up, int nth) {
        frames(1);
        Stage stage = ((WorldScreen) screen()).view.getStage();
        // nth sits in a one-element array so the count carries through the recursion.
        Vector2 v = find(stage.getRoot(), Assets.getInstance().getDrawable(up), new int[] {nth});
        if (v == null) throw new AssertionError("no button " + up);
        return stage.stageToScreenCoordinates(v);
    }

    private static Vector2 find(Actor a, Object up, int[] nth) {
        // nth[0]-- runs only after both checks pass, so only buttons with this image are counted,
        // and the one reached at zero is taken.
        if (a instanceof ImageButton && ((ImageButton) a).getStyle().up == up && nth[0]-- == 0) {
            Vector2 v = a.localToStageCoordinates(new Vector2());
            // x is the middle of the part inside the stage. A button 100 wide at x 1240 on a
            // 1280-wide stage gives (1240 + 1280) / 2 = 1260.
            return v.set((v.x + Math.min(v.x + a.getWidth(), a.getStage().getWidth())) / 2, v.y + a.getHeight() / 2);
        }
        if (a instanceof Group)
            for (Actor c : ((Group) a).getChildren()) {
                Vector2 v = find(c, up, nth);
                if (v != null) return v;
            }
        return null;
    }

    /** Holds the button down for the given frames, then lets it go. */
    public static void hold(String up, int nth, int frames) {
        Vector2 p = at(up, nth);
        input().touchDown((int) p.x, (int) p.y, 0);
        // The number of frames between down and up sets how long the hold acts.
        frames(frames);
        input().touchUp((int) p.x, (int) p.y, 0);
    }

    public static void press(String up) {
        // Zero frames: down and up with no frame between them.
        hold(up, 0, 0);
    }

    /** A touch held still until the gesture detector's long press has done what it should. */
    public static void longPress(int x, int y, BooleanSupplier done) {
        // Stays down until done holds, however long the detector needs, up to the 20 s limit.
        input().touchDown(x, y, 0);
        until(done);
        input().touchUp(x, y, 0);
    }
}
