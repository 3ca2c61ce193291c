/*
 * Hosts the world screens as a libGDX game and handles the GameController calls, passing most of
 * them on to a launcher callback object. On create it opens the world database session unless the
 * mode is reviewing, loads shared assets, sends all input through one multiplexer and chooses the
 * first screen from the mode. Each frame it clears to a sky colour, renders the screen and
 * advances the control panel. When the debug flag is on, it also draws the GL and memory figures
 * collected in DebugLog. Screens register their input processors and panel here and ask the game
 * to switch screens.
 */
package com.talderex.isometricviewer;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.placement.BuildingSelectScreen;
import com.talderex.isometricviewer.Screen.placement.NewPlacingScreen;
import com.talderex.isometricviewer.Screen.editing.BuildingPreviewScreen;
import com.talderex.isometricviewer.Screen.editing.SnappingPlacingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.Utils.LevelDB.DbSession;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;

import java.util.Locale;

public class IsometricGame extends Game implements GameController {

    /**
     * Set at the end of create. pause and resume skip the base calls until then, because the
     * screen does not exist before create.
     */
    private boolean created = false;

    private InputMultiplexer inputMultiplexer;

    private Screen screen;
    private BaseControlPanel controlPanel;

    // for drawing memory allocation debug information with spriteBatch
    private SpriteBatch batch;
    private GLProfiler profiler;
    private int debugY, debugX;

    private WorldUtils.Mode mode;
    private String worldPath;
    private LauncherCallbacks callbacks;

    private boolean readOnly;

    /**
     * The two paths and the offset and size values are passed unchanged to whichever placing or
     * preview screen create builds.
     */
    private String firstPath;
    private String secondPath;
    private int offsetX, offsetY, sizeX, sizeY, sizeZ;

    public IsometricGame(WorldUtils.Mode mode, boolean isReadOnly, String worldPath, LauncherCallbacks callbacks) {
        super();
        this.mode = mode;
        this.worldPath = worldPath;
        this.callbacks = callbacks;
        this.readOnly = isReadOnly;
    }

    /**
     * Used for placing and reviewing, which need the building paths and size. The shorter
     * constructor leaves these null and zero.
     */
    public IsometricGame(WorldUtils.Mode mode, boolean readOnly, String worldPath, LauncherCallbacks callbacks,
                         String firstFormatted, String secondFormatted, int offsetX, int offsetY, int sizeX, int sizeY, int sizeZ) {
        this(mode, readOnly, worldPath, callbacks);
        this.firstPath = firstFormatted;
        this.secondPath = secondFormatted;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }

    @Override
    public void create() {
        // Reviewing never opens the database session, and dispose closes it only under the same
        // condition, so opening and closing stay paired.
        if (mode != WorldUtils.Mode.REVIEWING)
            DbSession.getInstance().open(worldPath, readOnly, callbacks);
        Assets.getInstance().setLocale(Locale.getDefault());
        // create runs on the GL thread with a live context, so the UV map can be uploaded here.
        ChunksRenderer.uploadUvMap();

        // route all input through the multiplexer
        inputMultiplexer = new InputMultiplexer();
        // Everything that needs input goes through addInputProcessor or setControlPanel, which add
        // to this multiplexer.
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Modes other than selecting, placing and reviewing (restoring, for one) leave screen
        // null, and null is then passed to setScreen.
        if (mode == WorldUtils.Mode.SELECTING) {
            screen = new BuildingSelectScreen(this);
        } else if (mode == WorldUtils.Mode.PLACING) {
            Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");
            // The stored flag is false by default, so the snapping placing screen is used unless
            // 2D placing was turned on.
            boolean use2dPlacing = prefs.getBoolean("placing2d", false);
            if (use2dPlacing) {
                screen = new NewPlacingScreen(this,
                        firstPath,
                        secondPath,
                        offsetX, offsetY,
                        sizeX, sizeY, sizeZ);
            } else {
                screen = new SnappingPlacingScreen(this,
                        firstPath,
                        secondPath,
                        offsetX, offsetY,
                        sizeX, sizeY, sizeZ);
            }
        } else if (mode == WorldUtils.Mode.REVIEWING) {
            screen = new BuildingPreviewScreen(this,
                    firstPath,
                    secondPath,
                    offsetX, offsetY,
                    sizeX, sizeY, sizeZ);
        }
        setScreen(screen);

        if (WorldUtils.isInProgress) {
            profiler = new GLProfiler(Gdx.graphics);
            profiler.enable();
            batch = new SpriteBatch();
            // Starts the debug text at the top-left corner; the font draws its lines downward from
            // y.
            debugY = Gdx.graphics.getHeight();
            debugX = 0;
        }
        created = true;
    }

    @Override
    public void setToolMode(int topMost) {
        // Only passes the height value to the launcher as a max-height toast. PlacingScreen calls
        // this when the building cannot rise any further.
        callbacks.showMaxHeightToast(topMost);
    }

    @Override
    public void resize(int width, int height) {
        // The panel is resized before the screen, and only if a panel has been set.
        if (controlPanel != null) {
            controlPanel.resize(width, height);
        }
        super.resize(width, height);
    }

    @Override
    public void finishWithResult(int x, int z, int width, int depth, int layers) {
        callbacks.finishWithResult(x, z, width, depth, layers);
    }

    @Override
    public void addInputProcessor(InputProcessor processor) {
        // Passing true to contains compares by identity, so adding the same processor twice has no
        // effect.
        if (!inputMultiplexer.getProcessors().contains(processor, true)) {
            inputMultiplexer.addProcessor(processor);
        }
    }

    @Override
    public void setControlPanel(BaseControlPanel view) {
        if (controlPanel != null) {
            // The old panel is disposed only while its stage is still registered. If its stage was
            // already removed, the old panel is not disposed: a non-null view replaces the
            // reference, and a null view leaves the old panel set.
            if (inputMultiplexer.getProcessors().contains(controlPanel.getStage(), true)) {
                removeInputProcessor(controlPanel.getStage());
                controlPanel.dispose();
                controlPanel = null;
            }
        }
        // A null view leaves no panel set once the old one is disposed.
        if (view != null) {
            controlPanel = view;
            addInputProcessor(controlPanel.getStage());
        }
    }

    @Override
    public void showMessage(String msg) {
        callbacks.recordStatus(msg);
    }

    @Override
    public void showMessageWithCode(String msg, int statusCode) {
        callbacks.showToast(msg, statusCode);
    }

    @Override
    public void render() {
        // Clears colour and depth before the screen draws, because the screens render 3D geometry
        // that uses the depth buffer.
        Gdx.gl.glClearColor(0.564f, 0.792f, 0.976f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        super.render();
        if (controlPanel != null) {
            // The panel is only advanced here. Nothing in this method draws it.
            controlPanel.act(Gdx.graphics.getDeltaTime());
        }
        if (WorldUtils.isInProgress) {
            batch.begin();
            // Both figures are in KB: a 268435456-byte maximum becomes 262144.
            long maxMem = Runtime.getRuntime().maxMemory() / 1024L;
            long usedMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L;
            // Screens append their own lines during super.render, for example the building mesh
            // count, so those lines come before these in the drawn text.
            DebugLog.getInstance()
                    .appendLine("Draw calls: ").appendInt(profiler.getDrawCalls())
                    .appendLine("JVM heap used: ").appendLong(usedMem).appendText(" kb, max: ").appendLong(maxMem)
                    .appendLine("Native heap used: ").appendLong(callbacks.getNativeHeapAllocatedKb()).appendText(" kb, max: ").appendLong(callbacks.getNativeHeapSizeKb())
                    .appendLine("Vertices total: ").appendFloat(profiler.getVertexCount().total)
                    .appendLine("Fps: ").appendInt(Gdx.graphics.getFramesPerSecond());

            Assets.getInstance().getFont().draw(batch, DebugLog.getInstance().getBuilder(), debugX, debugY);
            batch.end();

            // Resetting the profiler and clearing the log every frame keeps the counts and text
            // per frame instead of cumulative.
            profiler.reset();
            DebugLog.getInstance().clear();
        }
    }

    @Override
    public void removeInputProcessor(InputProcessor processor) {
        if (inputMultiplexer.getProcessors().contains(processor, true)) {
            inputMultiplexer.removeProcessor(processor);
        }
    }

    @Override
    public void switchScreen(Screen newScreen) {
        // The old screen is disposed first. Game.setScreen then calls hide on it and show on the
        // new screen.
        screen.dispose();
        screen = newScreen;
        setScreen(screen);
    }

    @Override
    public void pause() {
        if (created)
            super.pause();
    }

    @Override
    public void resume() {
        if (created)
            super.resume();
    }

    @Override
    public void dispose() {
        // Screen and panel are released before the database session closes and before the shared
        // assets they draw with are disposed.
        if (screen != null)
            screen.dispose();
        if (controlPanel != null)
            controlPanel.dispose();

        if (mode != WorldUtils.Mode.REVIEWING)
            DbSession.getInstance().close();

        Assets.getInstance().dispose();
        // The batch only exists when the debug flag was set in create.
        if (WorldUtils.isInProgress)
            batch.dispose();
    }

    public void runOnGlThreadWorldScreen() {
        // Posted to the GL thread, so prepareWorld runs between frames and not on the caller's
        // thread. If the current screen is not a WorldScreen, only an error is logged.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    ((WorldScreen) screen).prepareWorld();
                } catch (ClassCastException e) {
                    Gdx.app.error("tester", "current screen is not WorldScreen");
                }
            }
        });
    }

    @Override
    public String getSavedName() {
        return callbacks.getArrayPath();
    }

    @Override
    public void onSave() {
        // PlacingScreen calls this after the building was written successfully.
        callbacks.showDoneAndFinish();
    }

    @Override
    public void onExit() {
        // PlacingScreen calls this when placing throws, so the launcher can tell the user the
        // building was not installed.
        callbacks.showBuildingNotInstalledDialog();
    }
}
