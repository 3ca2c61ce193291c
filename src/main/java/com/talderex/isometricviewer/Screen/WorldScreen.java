/*
 * Keeps a window of chunks around the camera loaded and drawn, and grows or shrinks that window
 * with the frame rate. Each render call applies the viewport, and updateChunks drops chunks
 * outside the current window and, if any inside it are missing, starts one background build
 * through ThreadPool. The same call then updates the camera controller and draws the chunks. The
 * volatile building flag is shared by the render thread and the build thread and allows one build
 * at a time. show registers input processors and starts the first build around the player; hide
 * and dispose remove them, and dispose also stops the pool and releases the renderer.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.talderex.isometricviewer.DebugLog;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Utils.LevelDB.DbSession;
import com.talderex.isometricviewer.Utils.Point;
import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.input.CameraController;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Screen for rendering the world out of chunks
 */
public abstract class WorldScreen implements Screen, KeyControls {

    /**
     * Below 20 fps the radius shrinks, above 40 it grows, and in between it stays as it is.
     */
    private static final int MIN_FPS_THRESHOLD = 20;
    private static final int MAX_FPS_THRESHOLD = 40;
    /**
     * The radius is held to 2..15 chunks, so the built window is at most 30 chunks across.
     */
    protected static final int MIN_RADIUS = 2;
    protected static final int MAX_RADIUS = 15;

    /**
     * The camera looks along -Z with +Y up; configureCamera copies these values, so the shared
     * vectors are not changed here.
     */
    public static final Vector3 DIRECTION = new Vector3(0, 0, -1);
    public static final Vector3 UP = new Vector3(0, 1, 0);

    /**
     * Radius, in chunks, of the rendered area around the camera
     */
    protected int renderRadius = MIN_RADIUS;

    /**
     * Limits of the render window (used to detect changes)
     */
    protected int minChunkX = Integer.MAX_VALUE, maxChunkX = Integer.MAX_VALUE,
            minChunkZ = Integer.MAX_VALUE, maxChunkZ = Integer.MAX_VALUE;

    protected CameraController stage;
    /**
     * Gesture detector that forwards touch gestures to stage; it is created once in show and
     * reused afterwards.
     */
    private GestureDetector lighting;
    private boolean vsyncEnabled = true;

    /**
     * Whether chunks are being built on a background thread
     */
    protected volatile boolean building = false;

    /**
     * The game instance
     */
    protected GameController game;

    /**
     * The game camera
     */
    protected PerspectiveCamera camera;

    /**
     * The holder for the camera
     */
    private FillViewport viewport;

    /**
     * The view that handles the camera inputs
     */
    protected BaseControlPanel view;

    /**
     * Renderer that holds the chunks meshes
     */
    protected ChunksRenderer chunkRenderer;

    /**
     * When multiple corners are selected, this point is
     * used as center of the camera
     */
    protected Vector3 cameraTarget;

    /**
     * Assigned before the task is submitted, so loadChunks on the worker thread can read its
     * cancelled state.
     */
    protected FutureTask<Boolean> buildTask;

    /**
     * Nanosecond timestamp of the last radius change, used to space adjustments apart.
     */
    private long lastAdjustTime;


    public WorldScreen(GameController game,
                       boolean vsyncEnabled,
                       int worldHeight,
                       String vertexShader,
                       String fragmentShader) {
        this.game = game;
        this.vsyncEnabled = vsyncEnabled;
        // The near and far planes at 10 and 30000 units bound what the camera can draw.
        camera = new PerspectiveCamera();

        camera.near = 10;
        camera.far = 30000;
        camera.fieldOfView = 67;

        viewport = new FillViewport(WorldUtils.WORLD_VIEW_WIDTH, WorldUtils.WORLD_VIEW_HEIGHT, camera);
        viewport.apply();

        // These abstract factories run inside the constructor, before subclass field initializers,
        // so overrides must not depend on subclass fields.
        view = createView();
        view.setController(createViewport());

        game.setControlPanel(view);
        chunkRenderer = new ChunksRenderer(vertexShader,
                fragmentShader,
                worldHeight,
                createWorldHandle());

        // Copies the player position, so later moves of the target leave the renderer's vector
        // untouched.
        cameraTarget = new Vector3(chunkRenderer.getPlayerPosition());
        lastAdjustTime = TimeUtils.nanoTime();
    }

    protected abstract BaseControlPanel createView();

    protected abstract CameraController createStage();

    protected abstract KeyControls createViewport();

    protected long createWorldHandle() {
        // Returns 0 instead of a native handle when no database session is open.
        return DbSession.getInstance().isOpen() ? nativeCreateWorld(DbSession.getInstance().getHandle()) : 0;
    }

    /**
     * Adjust the render radius depending on the current frames per seconds number
     */
    private void adjustRenderRadius() {
        int fps = Gdx.graphics.getFramesPerSecond();

        // Grows by one at most every 0.5 s above 40 fps and shrinks by one at most every 1 s below
        // 20, so it reacts faster upward. Example: at a steady 60 fps it climbs from 2 to 15 in
        // about 6.5 s.
        if (fps > MAX_FPS_THRESHOLD && (TimeUtils.nanoTime() - lastAdjustTime > 500000000l)) {
            lastAdjustTime = TimeUtils.nanoTime();

            if (renderRadius < MAX_RADIUS) {
                renderRadius++;
            }

        } else if (fps < MIN_FPS_THRESHOLD && (TimeUtils.nanoTime() - lastAdjustTime > 1000000000l)) {
            lastAdjustTime = TimeUtils.nanoTime();
            if (renderRadius > MIN_RADIUS) {
                renderRadius--;
            }
        }
    }

    public void configureCamera() {
        camera.position.set(cameraTarget);
        camera.direction.set(DIRECTION);
        camera.up.set(UP);

        // update recomputes the view and projection matrices from the new position and direction.
        camera.update();
    }

    private native long nativeCreateWorld(long fromDbHandle);

    protected void removeProcessors() {
        // Both processors are removed only when show has already created them, and lighting marks
        // that.
        if (game != null && lighting != null)  {
            game.removeInputProcessor(lighting);
            game.removeInputProcessor(stage);
        }
    }

    protected void updateChunks() {
        // Skipped while a build runs, so the window is checked again once the worker clears the
        // flag.
        if (!building) {

            adjustRenderRadius();

            // Example: a camera in chunk 10 with radius 2 gives a window from 8 to 12.
            int chunkX = WorldUtils.toRegionCoord(camera.position.x);
            int chunkZ = WorldUtils.toRegionCoord(camera.position.z);

            int minChunkX = chunkX - renderRadius;
            int maxChunkX = chunkX + renderRadius;

            int minChunkZ = chunkZ - renderRadius;
            int maxChunkZ = chunkZ + renderRadius;


            // get the points to replace
            if (this.minChunkX != minChunkX
                    || this.maxChunkX != maxChunkX
                    || this.minChunkZ != minChunkZ
                    || this.maxChunkZ != maxChunkZ) {

                this.minChunkX = minChunkX;
                this.maxChunkX = maxChunkX;
                this.minChunkZ = minChunkZ;
                this.maxChunkZ = maxChunkZ;

                // Removal treats both bounds as inclusive; Point.y holds the chunk z.
                Iterator<Point> it = chunkRenderer.chunkSet.iterator();

                while(it.hasNext()) {
                    Point p = it.next();
                    if (p.x < minChunkX || p.x > maxChunkX
                            || p.y < minChunkZ || p.y > maxChunkZ) {
                        chunkRenderer.removeChunk(p);
                    }
                }

                // Checks x and z from min up to max - 1, the same range that loadChunks builds;
                // the first missing chunk starts one build for the whole window and returns.
                for (int x = minChunkX; x < maxChunkX; x++) {
                    for (int z = minChunkZ; z < maxChunkZ; z++) {
                        if (!chunkRenderer.hasChunk(x, z)) {
                            buildChunksAsync(minChunkX,
                                    maxChunkX,
                                    minChunkZ,
                                    maxChunkZ);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void stopAll() {
        stage.stopMoveForward();
    }

    @Override
    public void resume() {
    }

    /**
     * Register the input processors and start building the chunks
     * around the player
     */
    @Override
    public void show() {
        if (game != null) {
            // stage is created lazily and must exist before the detector, which uses it as its
            // gesture listener.
            if (stage == null) {
                stage = createStage();
            }

            if (lighting == null) {
                // libGDX arguments: half tap square of 20 px, tap interval of 0.5 s, long press of
                // 0.4 s and max fling delay of 0.15 s.
                lighting = new GestureDetector(20f,
                        0.50f,
                        0.40f,
                        0.15f,
                        stage);
            }

            game.addInputProcessor(stage);
            game.addInputProcessor(lighting);
        }

        // The first build is centred on the player's chunk, not on the camera, and the camera is
        // then placed at cameraTarget.
        startBuild();
        configureCamera();
    }

    /**
     * Stop the background thread that could be building chunks and remove
     * this screen inputs
     */
    @Override
    public void dispose() {
        // loadChunks checks ThreadPool.isStopped and the cancel flag for each chunk, so once these
        // run a build in progress stops adding chunks.
        ThreadPool.shutdown();
        cancelBuild();

        removeProcessors();

        if (chunkRenderer != null) {
            chunkRenderer.dispose();
            // Set to null so render skips loading and drawing afterwards.
            chunkRenderer = null;
        }
    }

    protected void cancelBuild() {
        if (buildTask != null) {
            // true interrupts the worker thread, which loadChunks checks before building meshes.
            buildTask.cancel(true);
        }
    }

    @Override
    public void render(float dt) {
        viewport.apply();

        if (chunkRenderer != null) {
            updateChunks();
        }

        if (stage != null) {
            stage.update(dt);
        }

        if (chunkRenderer != null) {
            chunkRenderer.render(camera, renderRadius);
        }

        // Adds the chunk count and radius to the debug log only while WorldUtils.isInProgress is
        // set.
        if (WorldUtils.isInProgress && chunkRenderer != null) {
            DebugLog.getInstance()
                    .appendLine("Rendered chunks: ").appendInt(chunkRenderer.getChunkCount())
                    .appendLine("Radius around player: ").appendInt(renderRadius);
        }
    }

    @Override
    public void startZoomIn(int mul) {
        stage.startMoveBack(mul);
    }

    @Override
    public void resize(int width, int height) {
        // FillViewport keeps the aspect ratio and crops whatever does not fit the window.
        viewport.update(width, height);
    }

    /**
     * Build the chunks on a background thread
     */
    protected void buildChunksAsync(final int minX,
                                    final int maxX,
                                    final int minZ,
                                    final int maxZ) {
        if (!building) {
            // Set on the calling thread before submission, so the next frame's updateChunks cannot
            // queue a second build.
            building = true;

            buildTask = new FutureTask<>(new Callable() {
                @Override
                public Boolean call() {
                    long start = System.nanoTime();
                    loadChunks(minX, maxX, minZ, maxZ);
                    // Cleared on the worker once chunk loading returns, letting updateChunks check
                    // the window again.
                    building = false;

                    // Nanoseconds divided by 1,000,000 give whole milliseconds.
                    Gdx.app.log("tester", "build took " + (System.nanoTime() - start) / 1000000 + " ms");
                    return true;
                }
            });

            ThreadPool.execute(buildTask);
        }
    }

    /**
     * Iterate through the list of chunks and send those
     * that are not built yet to the builder
     */
    protected void loadChunks(int minX, int maxX, int minZ, int maxZ) {
        // Each missing chunk is built in turn; once the pool is stopped, the task is cancelled or
        // the session is closed, the remaining iterations only fail the check.
        for (int x = minX; x < maxX; x++) {
            for (int z = minZ; z < maxZ; z++) {
                if (!chunkRenderer.hasChunk(x, z)
                        && !ThreadPool.isStopped()
                        && !buildTask.isCancelled()
                        && DbSession.getInstance().isOpen()) {
                    chunkRenderer.buildChunk(x, z);
                }
            }
        }

        // Meshes are built only when the run was neither interrupted nor cancelled.
        if (chunkRenderer != null && !Thread.currentThread().isInterrupted() && !buildTask.isCancelled()) {
            chunkRenderer.buildMeshesAsync();
        }
    }

    public abstract void prepareWorld();

    @Override
    public void startZoomOut(int mul) {
        stage.startMoveForward(mul);
    }

    @Override
    public void startPanUp(int mul) {
        stage.startMoveRight(mul);
    }

    @Override
    public void hide() {
        removeProcessors();
    }

    @Override
    public void startMoveLeft(int mul) {
        stage.startMoveLeft(mul);
    }

    @Override
    public void startMoveForward(int mul) {
        stage.startSpinLeft(mul);
    }

    @Override
    public void startMoveRight(int mul) {
        stage.startSpinRight(mul);
    }

    @Override
    public void stopMoveForward() {
        stage.stopRotate();
    }

    @Override
    public void stopMoveRight() {
        stage.stopMoveRight();
    }

    @Override
    public void stopRotate() {
        stage.stopMoveBack();
    }

    @Override
    public void stopZoom() {
        stage.stopSpinLeft();
    }

    @Override
    public void stopPan() {
        stage.stopSpinRight();
    }

    protected void startBuild() {
        if (chunkRenderer != null) {
            // The window is the player's chunk ± renderRadius, the same span updateChunks uses
            // around the camera.
            buildChunksAsync(chunkRenderer.getPlayerChunkX() - renderRadius,
                    chunkRenderer.getPlayerChunkX() + renderRadius,
                    chunkRenderer.getPlayerChunkZ() - renderRadius,
                    chunkRenderer.getPlayerChunkZ() + renderRadius);
        }
    }
}
