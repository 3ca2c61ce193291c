/*
 * Opens the two-chunk building in REVIEWING mode. It checks that a one-finger drag orbits the
 * camera around the bounds point at a fixed distance and height, and that spreading two fingers
 * moves the camera closer.
 */
package com.talderex.isometricviewer.Screen;

import static com.talderex.isometricviewer.Screen.Editor.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reviewing a building, its camera turned by drags and zoomed by pinches. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @After
    public void tearDown() {
        end();
    }

    @Test
    public void theBuildingIsShownWithATurningCamera() throws Exception {
        startWithBuilding(Mode.REVIEWING);
        ChunksRenderer chunks = field(screen(), "chunksRenderer");
        // Waits for both chunks of the two-chunk-wide array, packed into one buffer.
        until(() -> chunks.getChunkCount() == 2 && chunks.getBufferCount() == 1);
        PerspectiveCamera camera = field(screen(), "perspectiveCamera");
        Vector3 pivot = field(screen(), "bounds");
        Vector3 at = camera.position.cpy();
        float distance = at.dst(pivot);

        input().drag(400, 400, 800, 400, 20);
        frames(1);
        assertTrue(camera.position.dst(at) > 1);
        assertEquals(distance, camera.position.dst(pivot), 0.5f);
        assertEquals(at.y, camera.position.y, 0.01f);

        input().touchDown(500, 400, 0);
        input().touchDown(700, 400, 1);
        input().touchDragged(900, 400, 1);
        // The fingers end 200 pixels further apart, so the distance shrinks by 200 / 1280 * 2500,
        // about 391.
        assertEquals(distance - 200 / 1280f * 2500, camera.position.dst(pivot), 1);
    }
}

