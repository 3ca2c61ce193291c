package com.talderex.isometricviewer.camera;

import static com.talderex.isometricviewer.Screen.Editor.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.Screen.editing.AdjustingPlacingScreen;
import com.talderex.isometricviewer.Screen.editing.TapSelectingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each HUD button and gesture moves the camera or the building as its handler says. */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

    @After
    public void tearDown() {
        end();
    }

    /** Holds the button and returns where it moved the camera; it stays put once let go. */
    static Vector3 move(String button, int frames) {
        // Copies are taken because the camera's position vector changes in place.
        Vector3 from = camera().position.cpy();
        hold(button, 0, frames);
        Vector3 moved = camera().position.cpy().sub(from);
        Vector3 at = camera().position.cpy();
        // Two frames with no button held check that the camera does not drift.
        frames(2);
        assertEquals(at, camera().position);
        return moved;
    }

    @Test
    public void theArrowButtonsMoveTheThreeDCameraTheirWay() {
        start(Mode.SELECTING);
        press("up3d");
        built();
        // Looking along -z: forward, back, left, right, up and down.
        String[] buttons = {"topUp", "bottomUp", "leftUp", "rightUp", "flyupUp", "flydownUp"};
        Vector3[] ways = {new Vector3(0, 0, -1), new Vector3(0, 0, 1), new Vector3(-1, 0, 0), new Vector3(1, 0, 0),
                new Vector3(0, 1, 0), new Vector3(0, -1, 0)};
        for (int i = 0; i < buttons.length; i++) {
            Vector3 moved = move(buttons[i], 3);
            // Only the direction is compared; the distance depends on speed and frame time.
            assertTrue(buttons[i] + " " + moved, moved.nor().epsilonEquals(ways[i], 0.001f));
        }
        press("tickUp"); // no corner yet
        frames(1);
        assertEquals(Assets.getInstance().getString("taptoselect"), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof TapSelectingScreen);
    }

    @Test
    public void thePlacingButtonsMoveTheBuildingInSteps() throws Exception {
        // Committed before the editor starts so the placing screen reads it; with placing2d set,
        // the view is from above.
        RuntimeEnvironment.getApplication().getSharedPreferences("dimensionPrefs", 0).edit().putBoolean("placing2d", true).commit();
        startWithBuilding(Mode.PLACING);
        built();
        // Seen from above: each press moves the view one block (32) over the building.
        assertEquals(new Vector3(0, 0, -32), move("buildingupUp", 1));
        assertEquals(new Vector3(0, 0, 32), move("buildingdownUp", 1));
        assertEquals(new Vector3(-32, 0, 0), move("buildingLeftUp", 1));
        assertEquals(new Vector3(32, 0, 0), move("buildingRightUp", 1));
        press("tickUp");
        // The tick moves on to the adjusting screen, where the same buttons act vertically.
        assertTrue(screen() instanceof AdjustingPlacingScreen);
        built();
        // The building goes up and down a layer, the view following half way.
        assertEquals(new Vector3(0, 16, 0), move("buildingupUp", 1));
        assertEquals(new Vector3(0, -16, 0), move("buildingdownUp", 1));
    }

    @Test
    public void dragsAndPinchesPanZoomAndTurnTheCamera() {
        start(Mode.SELECTING);
        built();
        Vector3 from = camera().position.cpy();
        input().drag(400, 300, 600, 300, 10); // the map follows the finger
        // A 200 px drag to the right moves the camera 200 to the left.
        assertTrue(camera().position.cpy().sub(from).epsilonEquals(-200, 0, 0, 0.01f));
        frames(3); // the fling goes on
        // After the finger lifts, the camera keeps moving the same way.
        assertTrue(camera().position.x < from.x - 200);

        from.set(camera().position);
        input().touchDown(500, 300, 0);
        // The second finger moves from 700 to 900, so the gap doubles from 200 to 400. The camera
        // y changes by -200 / 1280 * 2500, about -390.6.
        input().touchDown(700, 300, 1);
        input().touchDragged(900, 300, 1);
        input().touchUp(900, 300, 1);
        input().touchUp(500, 300, 0);
        assertTrue(camera().position.cpy().sub(from).epsilonEquals(0, -200 / 1280f * 2500, 0, 0.01f));

        press("up3d");
        built();
        input().drag(400, 650, 600, 650, 10); // a quarter degree for each pixel
        // A 200 px drag gives 50 degrees, so the forward z is -cos 50.
        assertEquals(Math.cos(Math.toRadians(50)), -camera().direction.z, 0.001);
        assertEquals(0, camera().direction.y, 0.001);

        input().drag(400, 650, 400, 390, 1); // 65 degrees up in one move
        assertEquals(Math.sin(Math.toRadians(65)), camera().direction.y, 0.001);
        input().drag(400, 650, 400, 530, 1); // 30 more would pass the vertical: it stops short of it
        assertTrue(camera().direction.y > 0.9f && camera().direction.z < 0);
        // The view direction stays a unit vector after the turns.
        assertEquals(1, camera().direction.len(), 0.001);
    }
}
