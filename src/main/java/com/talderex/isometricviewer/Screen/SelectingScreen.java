/*
 * Turns a list of corner points into a set of chunk-centre points along the outline and draws them
 * as boxes over the chunk view. buildOutline clears selectedPoints and walks from each corner to
 * the next, closing back to the first, and markLine steps 32 units at a time, adding each chunk
 * centre once. getVertices then flattens those points to x,z pairs. renderWithOffset passes them,
 * together with the corners' lowest and highest y, to the box builder. render draws those boxes
 * after the chunks, and updateRenderer only reflects new corners once buildOutline has run.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.View.BoxMeshBuilder;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.input.CameraController;

/**
 * Screen for selecting an area of the world
 */
public abstract class SelectingScreen extends WorldScreen {

    /**
     * Corners of the selection outline
     */
    protected Array<Vector3> points = new Array<>();

    /**
     * Selected area
     */
    protected Array<Vector3> selectedPoints = new Array<>(Vector3.class);

    /**
     * Array to hold vertices of the selected points
     */
    protected FloatArray vertexBuffer = new FloatArray();
    protected int chunkHeight = 0;
    protected int spareCount = 0;

    /**
     * Handler for rendering the selected area
     */
    protected BoxMeshBuilder areaRenderer = new BoxMeshBuilder();

    public SelectingScreen(GameController game,
                           boolean vsyncEnabled,
                           int worldHeight,
                           String vertexShader,
                           String fragmentShader) {
        super(game, vsyncEnabled, worldHeight, vertexShader, fragmentShader);
    }

    /**
     * Mark the chunks on the line between two points, stepping one chunk (32 units) at a time
     */
    private void markLine(int x, int y, int z, int x1, int z1) {
        // Distances are counted in whole chunks; integer division truncates toward zero, so a gap
        // of 40 units counts as one step and a gap under 32 counts as none.
        int dx = (x1 - x) / 32, dz = (z1 - z) / 32;
        // decXa and decZa form the diagonal step, moving on both axes toward the end point; incXa
        // and incZa form the straight step along the major axis only.
        int incXa = 0, decXa = dx < 0 ? -32 : dx > 0 ? 32 : 0;
        int incZa = 0, decZa = dz < 0 ? -32 : dz > 0 ? 32 : 0;

        if (dx < 0) {
            incXa = -32;
        } else if (dx > 0) {
            incXa = 32;
        }

        int fast = Math.abs(dx), slow = Math.abs(dz); // slow == secondary

        // When z spans at least as many chunks as x, the axes swap roles, so z becomes the major
        // axis and the straight step moves only in z.
        if (fast <= slow) {
            int tmp = fast;
            fast = slow;
            slow = tmp;

            incZa = 0;

            if (dz < 0) {
                incZa = -32;
            } else if (dz > 0) {
                incZa = 32;
            }

            incXa = 0;
        }

        // error
        int err = fast >> 1;

        // Bresenham-style walk: err starts at half the major span, each step adds the minor span,
        // and once it reaches the major span a diagonal step replaces the straight one, giving
        // fast + 1 points. Example: from x 32, z 0 to x 96, z 32 gives dx 2 and dz 1, and marks
        // (16,16), (48,16), (80,16).
        for (int i = 0; i <= fast; i++) {

            // move the point towards the center of its chunk
            int cx = x > 0 ? -16 : 16;
            int cz = z > 0 ? -16 : 16;

            // Positive coordinates move back 16, zero or negative ones move forward 16, so x 32
            // and x 0 both map to 16.
            Vector3 point = new Vector3(cx + x, y, cz + z);

            // contains with identity false compares by equals, so a centre reached twice, such as
            // where two outline edges meet, is stored once.
            if (!selectedPoints.contains(point, false)) {
                selectedPoints.add(point);
            }

            err += slow;
            if (err >= fast) {
                err -= fast;
                x += decXa;
                z += decZa;

            } else {
                x += incXa;
                z += incZa;
            }

        }
    }

    @Override
    protected CameraController createStage() {
        return null;
    }

    @Override
    protected BaseControlPanel createView() {
        return null;
    }

    @Override
    protected KeyControls createViewport() {
        return null;
    }

    @Override
    public void dispose() {
        super.dispose();
        areaRenderer.dispose();
    }

    /**
     * Returns a new array of 2 × selectedPoints.size floats, x then z for each point, with y
     * dropped; the buffer itself is reused on every call, so only the returned copy should be
     * kept.
     */
    protected float[] getVertices() {
        vertexBuffer.clear();

        for (int n = 0; n < selectedPoints.size; n++) {
            Vector3 p = selectedPoints.items[n];
            vertexBuffer.add(p.x);
            vertexBuffer.add(p.z);
        }

        return vertexBuffer.toArray();
    }

    /**
     * Reset the points previously selected and build a new outline
     * that surrounds the area the player wants
     */
    protected void buildOutline() {

        selectedPoints.clear();

        for (int n = 0; n < points.size; n++) {
            Vector3 curP = points.get(n);
            Vector3 nextP = null;
            // Each corner links to the next and the last links back to the first, so n corners
            // give n edges and a closed outline; with two corners the same edge is walked both
            // ways, and with none selectedPoints stays empty.
            if (n < points.size - 1) {
                nextP = points.get(n + 1);
            } else if (points.size > 1) {
                nextP = points.get(0);
            } else {
                // A single corner yields just its own chunk centre, shifted the same way markLine
                // shifts its points.
                int x = curP.x > 0 ? -16 : 16;
                int z = curP.z > 0 ? -16 : 16;
                selectedPoints.add(new Vector3(curP.x + x, curP.y, curP.z + z));
                break;
            }

            // Coordinates are truncated to int, and only the start y is passed, so every point on
            // an edge takes the current corner's height.
            markLine((int) curP.x, (int) curP.y, (int) curP.z, (int) nextP.x, (int) nextP.z);
        }
    }

    protected void updateRenderer() {
        renderWithOffset(getVertices());
    }

    @Override
    public void render(float dt) {
        super.render(dt);

        // Drawn after the chunk pass, with the same camera.
        areaRenderer.render(camera);
    }

    /**
     * Place the camera in the center of the footprint
     */
    protected void centerOnPoints(Array<Vector3> points) {
        // Only x and z move, to the centre of the bounding box; y is left as is, and an empty
        // array changes nothing. Example: x 0 and 64 with z -32 and 32 give a target x of 32 and z
        // of 0.
        if (points.size > 0) {
            float minX = points.first().x;
            float maxX = points.first().x;
            float minZ = points.first().z;
            float maxZ = points.first().z;

            for (Vector3 point : points) {
                if (point.x < minX) {
                    minX = point.x;
                }
                if (point.x > maxX) {
                    maxX = point.x;
                }
                if (point.z < minZ) {
                    minZ = point.z;
                }
                if (point.z > maxZ) {
                    maxZ = point.z;
                }
            }

            cameraTarget.x = (maxX + minX) / 2;
            cameraTarget.z = (maxZ + minZ) / 2;
        }
    }

    /**
     * Render the selected area between the lowest and the highest
     * height of the corner points
     */
    protected void renderWithOffset(float[] vertices) {
        // Heights come from the corner points, not from selectedPoints; with no corners the boxes
        // span 0 to 0.
        if (points.size > 0) {
            float highest = points.first().y;
            float lowest = points.first().y;

            for (Vector3 v : points) {
                if (v.y < lowest) {
                    lowest = v.y;
                }
                if (v.y > highest) {
                    highest = v.y;
                }
            }
            renderArea(vertices, lowest, highest);
        } else {
            renderArea(vertices, 0, 0);
        }
    }

    /**
     * Render the footprint of the selected area
     */
    protected void renderArea(float[] vertices, float lowest, float highest) {
        areaRenderer.buildBoxes(selectedPoints, vertices, lowest, highest);
    }

    protected native void nativeSaveSelectedChunksOnDisk(long fromDbHandle,
                                                         String path,
                                                         int minX,
                                                         int maxX,
                                                         int minZ,
                                                         int maxZ);

    protected native void nativeLoadChunkArea(long worldHandle, int minX, int maxX, boolean[][] load);

    protected native long nativeCreateSelectedArea(long worldHandle);

    /**
     * Compares exact float values, so x and z must be the shifted chunk centres that markLine
     * stores, such as 16 or 48, not raw corner coordinates.
     */
    protected boolean containsPoint(float x, float z) {
        boolean found = false;

        for (int n = 0; n < selectedPoints.size; n++) {
            Vector3 p = selectedPoints.items[n];
            if (p.x == x && p.z == z) {
                found = true;
                break;
            }
        }
        return found;
    }
}
