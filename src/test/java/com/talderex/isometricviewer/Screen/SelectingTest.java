/*
 * Runs the editor in SELECTING mode and checks the selection screens. Corners tapped in the 2D
 * BuildingSelectScreen or the 3D TapSelectingScreen snap to multiples of 32 and are handed on
 * unchanged when switching, and a long press removes the last corner. The tick opens
 * ChunkSelectingScreen, where button holds move the two layer limits and the camera button
 * finishes with the result extras and the saved area. Two tests call buildOutline and the
 * ChunkSelectingScreen constructor directly, with chosen corners, to pin down the outline and
 * layer rules.
 */
package com.talderex.isometricviewer.Screen;

import static com.talderex.isometricviewer.Screen.Editor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Screen.editing.ChunkSelectingScreen;
import com.talderex.isometricviewer.Screen.editing.TapSelectingScreen;
import com.talderex.isometricviewer.Screen.placement.BuildingSelectScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.View.PagedVertexBuffer;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Selecting an area in 2D and 3D, the chunk view, the saved selection; the outline and layer rules. */
@RunWith(RobolectricTestRunner.class)
public class SelectingTest {

    @After
    public void tearDown() {
        end();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tapsMarkSnappedCornersAndTheTickOpensTheChunkView() throws Exception {
        start(Mode.SELECTING);
        BuildingSelectScreen s = screen();
        built();
        // A tick before any corner only shows the taptoselect toast and keeps the screen.
        press("tickUp");
        frames(1);
        assertEquals(Assets.getInstance().getString("taptoselect"), ShadowToast.getTextOfLatestToast());
        assertSame(s, screen());

        // The camera looks straight down on the player, at block 40.5, -24.5 (1296, -784).
        input().tap(640, 360);
        // The corner snaps to a multiple of 32, while selectedPoints holds the middle of the
        // tapped chunk, 16 off on each axis.
        assertEquals(new Vector3(1312, 0, -800), s.points.get(0));
        assertEquals(Array.with(new Vector3(1296, 0, -784)), s.selectedPoints);
        input().tap(900, 360);
        // Each tap builds the boxes anew and frees the meshes of the ones before.
        Mesh old = ((Model) field(s.areaRenderer, "shader")).meshes.first();
        input().tap(900, 600);
        assertEquals(3, s.points.size);
        // libGDX keeps each application's managed meshes in a static map, so the old mesh's
        // absence from it shows that the mesh was disposed.
        Field meshes = Mesh.class.getDeclaredField("meshes");
        meshes.setAccessible(true);
        assertFalse(((Map<Application, Array<Mesh>>) meshes.get(null)).get(Gdx.app).contains(old, true));
        for (Vector3 p : s.points) assertTrue(p.x % 32 == 0 && p.z % 32 == 0);
        int outline = s.selectedPoints.size;
        // A long press takes off the last corner, and the outline shrinks with it.
        longPress(900, 600, () -> s.points.size == 2);
        assertTrue(s.selectedPoints.size < outline);

        // Copied so the comparison uses the corners as they were when the tick was pressed.
        Array<Vector3> corners = new Array<>(s.points);
        press("tickUp");
        assertEquals(corners, ((ChunkSelectingScreen) screen()).points);
    }

    @Test
    public void theThreeDScreenTakesAndHandsBackTheCorners() {
        start(Mode.SELECTING);
        BuildingSelectScreen s = screen();
        input().tap(640, 360);
        input().tap(900, 600);
        Array<Vector3> corners = new Array<>(s.points);
        press("up3d");
        // Switching to 3D stores selecting2d as false in dimensionPrefs.
        assertFalse(Gdx.app.getPreferences("dimensionPrefs").getBoolean("selecting2d", true));
        TapSelectingScreen t = screen();
        assertEquals(corners, t.points);
        built();
        input().tap(1000, 600); // on the ground in front of the camera
        Vector3 p = t.points.peek();
        // The new corner lies on the ground at y 0, snapped to 32, at a smaller z than the camera.
        assertTrue(t.points.size == 3 && p.y == 0 && p.x % 32 == 0 && p.z % 32 == 0 && p.z < camera().position.z);
        longPress(1000, 600, () -> t.points.size == 2);
        assertEquals(corners, t.points);
        float z = camera().position.z;
        // Holding the top button moves the camera forward, to a smaller z.
        hold("topUp", 0, 3);
        assertTrue(camera().position.z < z);

        press("up2d");
        assertEquals(corners, ((BuildingSelectScreen) screen()).points);
        assertTrue(Gdx.app.getPreferences("dimensionPrefs").getBoolean("selecting2d", false));
    }

    @Test
    public void theChunkViewMovesItsLayersAndEndsWithTheSelection() throws Exception {
        AndroidLauncher editor = start(Mode.SELECTING);
        input().tap(640, 360);
        input().tap(900, 600);
        press("tickUp");
        ChunkSelectingScreen c = screen();
        // Corners on the ground leave the top unchosen: the whole height up to the world's top.
        until(() -> !c.building && c.chunkRenderer.getChunkCount() == 9);
        // The top starts at 255, one below the world top of 256.
        assertEquals(255, c.renderRadius);
        hold("minusUp", 0, 9); // the top down by two
        assertEquals(253, c.renderRadius);
        built();
        hold("plusUp", 0, 30); // up again, as far as the world's top
        assertEquals(255, c.renderRadius);
        hold("plusUp", 1, 30); // the bottom is at 0 already
        assertEquals(0, c.chunkHeight);
        built();
        hold("minusUp", 1, 1); // the bottom up by one
        assertEquals(1, c.chunkHeight);
        until(() -> !c.building && c.chunkRenderer.getChunkCount() == 9);
        Array<PagedVertexBuffer> buffers = field(c.chunkRenderer, "chunkBuffers");
        assertEquals(32, buffers.first().getBuffer().get(1), 0); // rebuilt from the new bottom

        // The camera button ends the editor with the selection.
        press("cameraUp");
        frames(1);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // Bottom 1 and top 255 are as the layer buttons left them; the two tapped corners span
        // three by three chunks.
        assertEquals(1, result.getIntExtra(AndroidLauncher.BOTTOM_Y_EXTRA, -1));
        assertEquals(255, result.getIntExtra(AndroidLauncher.TOP_Y_EXTRA, -1));
        assertEquals(3, result.getIntExtra(AndroidLauncher.CHUNKS_ON_X_EXTRA, -1));
        assertEquals(3, result.getIntExtra(AndroidLauncher.CHUNKS_ON_Y_EXTRA, -1));
        assertEquals(256, result.getIntExtra(AndroidLauncher.WORLD_TOP_EXTRA, -1));
        // The preview is the screenshot the launcher read (1280x720, scaled to 1024 wide).
        assertEquals(576, BitmapFactory.decodeFile(result.getStringExtra(AndroidLauncher.SCREEN_PATH_EXTRA)).getHeight());
        String saved = new String(Files.readAllBytes(new File(result.getStringExtra(AndroidLauncher.ARRAY_PATH_EXTRA)).toPath()));
        // The saved area starts with the world path, the origin chunk, the layer range and the
        // first region, then has one region line per chunk, nine in all.
        assertTrue(saved, saved.startsWith("world " + world.getPath() + "/\norigin 2 -2\nlayers 1 255\nregion 2 -2\n"));
        assertEquals(9, saved.split("region ").length - 1);
    }

    @Test
    public void theOutlineMarksEachChunkAlongTheEdgesOnce() {
        start(Mode.SELECTING);
        SelectingScreen s = screen();
        // A single corner at -32, 32 marks just its own chunk, whose middle is -16, 16.
        s.points.add(new Vector3(-32, 0, 32));
        s.buildOutline();
        assertEquals(Array.with(new Vector3(-16, 0, 16)), s.selectedPoints);
        // Three chunks across and one down: straight, diagonal, straight; the way back marks nothing new.
        s.points.set(0, new Vector3(32, 0, 32));
        s.points.add(new Vector3(128, 0, 64));
        s.buildOutline();
        assertEquals(Array.with(new Vector3(16, 0, 16), new Vector3(48, 0, 16), new Vector3(80, 0, 48),
                new Vector3(112, 0, 48)), s.selectedPoints);
        // A third corner 96 further down closes the shape: its outline marks 10 chunks, and
        // containsPoint tells the inside point 112, 144 from the outside point 16, 144.
        s.points.add(new Vector3(128, 0, 160));
        s.buildOutline();
        assertEquals(10, s.selectedPoints.size);
        assertTrue(s.containsPoint(112, 144) && !s.containsPoint(16, 144));
    }

    @Test
    public void layersStopAtEachOther() {
        start(Mode.SELECTING);
        // Corners at heights 64 and 96: bottom layer 2, top layer 3.
        ChunkSelectingScreen c = new ChunkSelectingScreen(game(), Array.with(new Vector3(1312, 64, -800), new Vector3(2528, 96, 352)));
        game().switchScreen(c);
        until(() -> !c.building && c.chunkRenderer.getChunkCount() == 9);
        assertEquals(2, c.chunkHeight);
        assertEquals(3, c.renderRadius);
        // Lowering the top stops at 2, the bottom's layer.
        hold("minusUp", 0, 20);
        assertEquals(2, c.renderRadius);
        // Raising the bottom cannot pass the top at 2, so the bottom stays at 2.
        hold("minusUp", 1, 20);
        assertEquals(2, c.chunkHeight);
        // Lowering the bottom has room all the way down to layer 0.
        hold("plusUp", 1, 20);
        assertEquals(0, c.chunkHeight);
    }
}
