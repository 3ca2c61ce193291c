/*
 * Overlays a building, loaded natively from a file or directory, on the world and lets the user
 * move it, turn it in quarter turns and step it through layers before writing it into the world.
 * The building has its own ChunksRenderer and is drawn through a second camera. That camera copies
 * the main camera each frame, shifted by the placement offsets and layer height and turned about
 * the building's center, so moving the building means moving this camera. Meshes are built on the
 * thread pool when the screen is shown. prepareWorld starts a second pool task that writes the
 * building and reports success through onSave or failure through onExit.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.talderex.isometricviewer.DebugLog;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.camera.CameraMover;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class PlacingScreen extends WorldScreen implements CameraMover {

    private static final float MODEL_SCALE = 2f;

    /**
     * Draws only the building and its box. Its position follows the main camera each frame in
     * updateCameraTransform.
     */
    protected PerspectiveCamera placingCamera;
    private FillViewport placingViewport;
    private ModelBatch modelBatch;
    private ChunksRenderer buildingRenderer;


    /**
     * Holds only 0, 90, 180 or 270, cycled by rotateBuilding. prepareWorld compares against these
     * exact values.
     */
    protected float rotation = 0f;
    /**
     * Placement shift in world units, where one block or layer is 32 units and one chunk step is
     * 512.
     */
    protected float offsetX = 0f;
    protected float offsetZ = 0f;
    private FutureTask<Boolean> meshTask;
    protected ModelInstance boxModel;
    protected BoundingBox bounds;
    protected int leftOffset;
    protected int topOffset;

    /**
     * While either flag is set, updateProgress adds speed * 2 to progress each frame and moves one
     * layer whenever progress reaches 32. increasing is checked first.
     */
    protected boolean increasing = false;
    protected boolean decreasing = false;
    private float progress = 0f;
    private int speed = 0;

    /**
     * After initBounds this holds the center of the shifted bounds, the pivot the placing camera
     * turns around.
     */
    protected Vector3 tmpVector = new Vector3();

    protected int minHeight;
    protected int maxHeight;
    protected int layerCount;
    protected int currentLayer;
    protected float layerY;
    protected int sizeX;
    protected int sizeZ;
    protected int variant;
    protected String directoryPath;
    protected String fileName;

    /**
     * Undoes the current turn, sets the position from the main camera plus the offsets, then turns
     * again. Setting the position without unwinding would shift the building along the wrong axes
     * once rotated. A layerY of 64 puts the camera 64 units lower, so the building appears two
     * layers higher.
     */
    private void updateCameraTransform() {
        placingViewport.apply();
        placingCamera.rotateAround(tmpVector, Vector3.Y, -rotation);
        placingCamera.position.x = camera.position.x + offsetX;
        placingCamera.position.y = camera.position.y - layerY;
        placingCamera.position.z = camera.position.z + offsetZ;
        placingCamera.rotateAround(tmpVector, Vector3.Y, rotation);
        placingCamera.update();
    }

    public PlacingScreen(GameController controller, int cameraAngle, String arrayPath, String worldName,
                         String atlasLocation, String terrainJsonLocation, String directoryPath, String fileName,
                         int minHeight, int maxHeight, int sizeX, int sizeZ, int variant) {
        super(controller, true, cameraAngle, arrayPath, worldName);
        this.directoryPath = directoryPath;
        this.fileName = fileName;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.variant = variant;
        // Counts both ends: minHeight 0 and maxHeight 9 give 10 layers.
        layerCount = maxHeight - minHeight + 1;

        // separate camera that draws the building being placed
        placingCamera = new PerspectiveCamera();
        // Matching the main camera's projection keeps the building lined up with the world it is
        // drawn over.
        placingCamera.near = camera.near;
        placingCamera.far = camera.far;
        placingCamera.fieldOfView = camera.fieldOfView;
        placingViewport = new FillViewport(WorldUtils.WORLD_VIEW_WIDTH, WorldUtils.WORLD_VIEW_HEIGHT, placingCamera);
        placingViewport.apply();

        boolean isDirectory = new File(directoryPath).isDirectory();
        // The native handle returned here is owned by the building renderer from this point.
        long nativeChunkArray = nativeCreateBuilding(directoryPath, fileName, isDirectory, variant, maxHeight, minHeight, sizeX, sizeZ);
        buildingRenderer = new ChunksRenderer(atlasLocation, terrainJsonLocation,
                cameraAngle, nativeChunkArray, minHeight, maxHeight);

        initBounds();
        modelBatch = new ModelBatch();

        // Starts at the layer under the camera target, measured from the building's lowest layer:
        // currentLayer 64 with minHeight 60 gives layerY 128.
        currentLayer = WorldUtils.toBlockCoord(cameraTarget.y);
        layerY = currentLayer * 32 - minHeight * 32;

        // position the building relative to the player's chunk
        offsetX -= chunkRenderer.getPlayerChunkX() * 512;
        offsetZ += sizeZ * 512 - chunkRenderer.getPlayerChunkZ() * 512;
    }

    public static native long nativeCreateBuilding(String directoryPath, String fileName, boolean isDirectory, int variant, int maxHeight, int minHeight, int sizeX, int sizeZ);

    /**
     * The first bounds enclose the whole building and are drawn as the box model.
     * The second, smaller bounds give the offsets applied for the rotation when placing.
     */
    private void initBounds() {
        Vector3 min1 = new Vector3(-1f, minHeight * 32, -1f);
        // Covers whole chunks plus one block and a one-unit margin: sizeX 2 gives max x 1024 + 32
        // + 1 = 1057.
        Vector3 max1 = new Vector3(sizeX * 512 + 32 + 1f, maxHeight * 32 + 32 + 1f, sizeZ * 512 + 32 + 1f);
        bounds = new BoundingBox(min1, max1);

        // shifted bounds
        Vector3 min2 = new Vector3(-1f, minHeight * 32, -1f);
        Vector3 max2 = new Vector3(sizeX * 512 - 32 + 1f, maxHeight * 32 + 32 + 1f, sizeZ * 512 - 32 + 1f);
        BoundingBox shiftedBounds = new BoundingBox(min2, max2);
        // Half the difference between the X and Z extents. sizeX 2 and sizeZ 1 give extents 994
        // and 482, so topOffset is 497 - 241 = 256 and leftOffset is 224. Square buildings give 0
        // and -32.
        topOffset = (int) ((shiftedBounds.max.x - shiftedBounds.min.x) / 2f - (shiftedBounds.max.z - shiftedBounds.min.z) / 2f);
        leftOffset = topOffset - 32;
        shiftedBounds.getCenter(tmpVector);
    }

    /**
     * Because start sets progress to 32, the first frame always moves a layer. After that, speed 4
     * adds 8 per frame and moves a layer every 4 frames. Speed 0 moves exactly one layer.
     */
    private void updateProgress() {
        if (increasing) {
            progress += speed * 2f;
            if (progress >= 32) {
                progress = 0;
                raiseLayer();
            }
        } else if (decreasing) {
            progress += speed * 2f;
            if (progress >= 32) {
                progress = 0;
                lowerLayer();
            }
        }
    }

    protected boolean raiseLayer() {
        boolean success = false;
        // The building's top must stay below the world top: with top 256 and 10 layers,
        // currentLayer can rise to 246 and no further. At the limit the user gets the max-height
        // toast and false is returned.
        if (currentLayer + layerCount < chunkRenderer.getWorldTop()) {
            currentLayer++;
            layerY += 32;
            success = true;
        } else {
            game.setToolMode(chunkRenderer.getWorldTop());
        }
        return success;
    }

    protected boolean lowerLayer() {
        boolean success = false;
        // Stops at layer 0 without a message.
        if (currentLayer > 0) {
            currentLayer--;
            layerY -= 32;
            success = true;
        }
        return success;
    }

    @Override
    public float getCameraYaw() {
        return rotation;
    }

    @Override
    public void show() {
        // Meshing starts on the pool once the base screen is shown, and then the subclass sets its
        // render radius.
        super.show();
        startBuilding();
        adjustRenderRadius();
    }

    @Override
    public void dispose() {
        super.dispose();
        modelBatch.dispose();
        if (boxModel != null) {
            boxModel.model.dispose();
        }
        buildingRenderer.dispose();
    }

    @Override
    public void render(float delta) {
        // The world is drawn first, then the layer step, camera update and building on top. The
        // debug line is appended before the game draws the log later in the same frame.
        super.render(delta);
        updateProgress();
        updateCameraTransform();
        buildingRenderer.render(placingCamera, renderRadius);
        modelBatch.begin(placingCamera);
        if (boxModel != null) {
            modelBatch.render(boxModel);
        }
        modelBatch.end();

        if (WorldUtils.isInProgress) {
            DebugLog.getInstance().appendLine("building meshes: ").appendInt(buildingRenderer.getBufferCount());
        }
    }

    @Override
    protected abstract CameraController createStage();

    @Override
    protected abstract KeyControls createViewport();

    @Override
    protected abstract BaseControlPanel createView();

    protected abstract void adjustRenderRadius();

    /**
     * Applies the same chunk-based shift the constructor gives the offsets, plus the given x and
     * z.
     */
    protected void shiftCameraTarget(float x, float z) {
        cameraTarget.x -= chunkRenderer.getPlayerChunkX() * 512 + x;
        cameraTarget.z -= z - (sizeZ * 512 - chunkRenderer.getPlayerChunkZ() * 512);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Both viewports get the same size so the building stays aligned with the world.
        placingViewport.update(width, height);
    }

    @Override
    public void prepareWorld() {
        // Input processors are removed first so nothing moves the building while the pool task
        // reads the offsets.
        removeProcessors();
        building = true;
        view.showCursor();
        ThreadPool.execute(new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                long start = System.nanoTime();
                // Kept so a failed placement can put the offsets back unchanged.
                float startX = offsetX, startZ = offsetZ;
                try {

                // compensate the offsets for the current rotation
                if (rotation == 90f) {
                    offsetX -= leftOffset;
                    offsetZ += topOffset;
                } else if (rotation == 180f) {
                    offsetX += 32;
                    offsetZ += 32;
                } else if (rotation == 270f) {
                    offsetX -= leftOffset + 32;
                    offsetZ += topOffset + 32;
                }
                buildingRenderer.placeBuilding(chunkRenderer.getHandle(),
                        (int) rotation,
                        offsetX,
                        currentLayer,
                        offsetZ);
                } catch (RuntimeException e) {
                    // Nothing was placed: the offsets go back and the user may install again or leave.
                    offsetX = startX;
                    offsetZ = startZ;
                    Gdx.app.error("tester", "placing failed", e);
                    game.onExit();
                    return false;
                }

                long finish = System.nanoTime();
                // Nanoseconds divided by one million give milliseconds.
                Gdx.app.log("tester", "put took: " + (finish - start) / (1000 * 1000));

                game.onSave();

                return true;
            }
        }));
    }

    /**
     * Horizontal input moves the building along X; the main camera is not turned.
     */
    @Override
    public void rotateYaw(float shiftX) {
        offsetX -= shiftX;
    }

    @Override
    public void panCamera(float shiftZ) {
        offsetZ -= shiftZ;
    }

    /**
     * progress starts at 32, so the first frame after this moves one layer right away.
     */
    protected void startIncreasing(int shiftSpeed) {
        this.speed = shiftSpeed;
        increasing = true;
        progress = 32;
    }

    protected void startDecreasing(int shiftSpeed) {
        this.speed = shiftSpeed;
        decreasing = true;
        progress = 32;
    }

    /**
     * A translucent red box around the full bounds. Cull face 0 turns off culling so the inner
     * faces show too. Nothing is built while bounds is null.
     */
    protected void buildBoundingBox() {
        if (bounds != null) {
            final ModelBuilder mb = new ModelBuilder();
            mb.begin();
            BoxShapeBuilder.build(mb.part("box", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position | VertexAttributes.Usage.ColorPacked,
                    new Material(ColorAttribute.createDiffuse(1.0f, 0.0f, 0.0f, 0.3f),
                            new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
                            new IntAttribute(IntAttribute.CullFace, 0))), bounds);
            boxModel = new ModelInstance(mb.end());
        }
    }

    /**
     * Builds missing chunks column by column and starts mesh building after each X column, so
     * meshes appear while work continues. It stops and returns false once the pool reports
     * stopped.
     */
    protected void startBuilding() {
        meshTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                long start = System.nanoTime();
                int length = sizeX;
                int depth = sizeZ;
                for (int x = 0; x < length; x++) {
                    for (int z = 0; z < depth; z++) {
                        if (ThreadPool.isStopped()) {
                            return false;
                        }
                        if (!buildingRenderer.hasChunk(x, z)) {
                            buildingRenderer.buildChunk(x, z);
                        }
                    }
                    buildingRenderer.buildMeshesAsync();
                }

                long finish = System.nanoTime();
                Gdx.app.log("tester", "building the object took: " + (finish - start) / (1000 * 1000) + " ms");
                return true;
            }
        });
        ThreadPool.execute(meshTask);
    }

    /**
     * The camera's turns add up to match rotation, which updateCameraTransform unwinds and
     * reapplies each frame. Four turns bring it back to where it started.
     */
    protected void rotateBuilding() {
        if (rotation == 0f) {
            rotation = 90f;
        } else if (rotation == 90f) {
            rotation = 180f;
        } else if (rotation == 180f) {
            rotation = 270f;
        } else if (rotation == 270f) {
            rotation = 0f;
        }
        placingCamera.rotateAround(tmpVector, Vector3.Y, 90f);
    }

    /**
     * Clears the flag and progress, so updateProgress moves no further layers.
     */
    protected void stopIncreasing() {
        increasing = false;
        progress = 0;
    }

    protected void stopDecreasing() {
        decreasing = false;
        progress = 0;
    }
}
