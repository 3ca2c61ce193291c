/*
 * Shows a building read from disk on its own screen, with no world around it. The constructor
 * builds the renderer from data made by PlacingScreen.nativeCreateBuilding and stores the centre
 * of the building's box in bounds. show registers a rotate input that orbits that centre, starts
 * the background chunk build and places the camera. render updates the input, then draws whatever
 * chunks are ready. dispose stops the pool, cancels the build and frees the renderer. The
 * KeyControls methods do nothing here.
 */
package com.talderex.isometricviewer.Screen.editing;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.CameraRotateInput;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BuildingPreviewScreen
  implements Screen, KeyControls
{
  private ChunksRenderer chunksRenderer;
  private String buildingName;
  private String buildingPath;
  private int chunkCountY;
  private int chunkSizeX;
  private int chunkSizeZ;
  /**
   * A gesture detector, despite the name; show wraps inputHandler in it.
   */
  private GestureDetector camera;
  private FillViewport viewport;
  private CameraController inputHandler;
  private GameController game;
  private FutureTask<Boolean> buildTask;
  private PerspectiveCamera perspectiveCamera;
  private int level;
  /**
   * Holds the centre of the building's box, worked out once by computeBounds and used as both
   * camera position and orbit point.
   */
  private Vector3 bounds = new Vector3();
  private int maxChunkX;
  private int minChunkX;
  
  public BuildingPreviewScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    this.game = paramGameController;
    this.buildingPath = paramString1;
    this.buildingName = paramString2;
    this.minChunkX = paramInt1;
    this.maxChunkX = paramInt2;
    this.chunkSizeX = paramInt3;
    this.chunkSizeZ = paramInt4;
    this.level = paramInt5;
    // Counts the chunk levels inclusively; with a range of 2 to 5 this gives 4.
    this.chunkCountY = (paramInt2 - paramInt1 + 1);
    this.perspectiveCamera = new PerspectiveCamera();
    this.perspectiveCamera.near = 10.0F;
    this.perspectiveCamera.far = 30000.0F;
    this.perspectiveCamera.fieldOfView = 67.0F;
    this.viewport = new FillViewport(WorldUtils.WORLD_VIEW_WIDTH, WorldUtils.WORLD_VIEW_HEIGHT, this.perspectiveCamera);
    this.viewport.apply();
    // Whether the path is a directory is passed to the native call along with the other
    // parameters.
    boolean bool = new File(paramString1).isDirectory();
    // The native call takes the level first and then the upper bound before the lower one, unlike
    // this constructor's parameter order.
    this.chunksRenderer = new ChunksRenderer(Assets.getInstance().getBuildingVertexShader(), Assets.getInstance().getBuildingFragmentShader(), 1, PlacingScreen.nativeCreateBuilding(paramString1, paramString2, bool, paramInt5, paramInt2, paramInt1, paramInt3, paramInt4), paramInt1, paramInt2);
    computeBounds();
  }
  
  private void computeBounds()
  {
    // X and z run from -1 to size times 512 minus 31, and y runs from the lower bound times 32 to
    // the upper bound times 32 plus 33. With chunkSizeX 2 and a range of 0 to 1, x spans -1 to 993
    // and y spans 0 to 65, so the centre is x 496 and y 32.5.
    new BoundingBox(new Vector3(-1.0F, this.minChunkX * 32, -1.0F), new Vector3(this.chunkSizeX * 512 - 32 + 1.0F, this.maxChunkX * 32 + 32 + 1.0F, this.chunkSizeZ * 512 - 32 + 1.0F)).getCenter(this.bounds);
  }
  
  private void updateCamera()
  {
    this.perspectiveCamera.position.set(this.bounds);
    this.perspectiveCamera.direction.set(WorldScreen.DIRECTION);
    this.perspectiveCamera.up.set(WorldScreen.UP);
    float zoom;
    // The dolly distance is the larger horizontal extent negated; with sizes 3 and 2 the zoom is
    // -1536.
    if (this.chunkSizeX > this.chunkSizeZ) {
      zoom = -(this.chunkSizeX * 512);
    } else {
      zoom = -(this.chunkSizeZ * 512);
    }
    // The zoom is skipped until show has created the input handler.
    if (this.inputHandler != null) {
      this.inputHandler.dolly(zoom, false);
    }
    this.perspectiveCamera.update();
  }
  
  @Override
  public void pause() {}
  
  @Override
  public void resume() {}
  
  @Override
  public void hide() {}
  
  @Override
  public void show()
  {
    // With no controller, nothing is registered, but the build and camera setup below still run.
    if (this.game != null)
    {
      // Both inputs are created once and reused when the screen is shown again.
      if (this.inputHandler == null) {
        this.inputHandler = new CameraRotateInput(this.perspectiveCamera, this.bounds, null);
      }
      if (this.camera == null) {
        // The detector forwards gestures to the same handler that is registered just below.
        this.camera = new GestureDetector(20.0F, 0.5F, 0.4F, 0.15F, this.inputHandler);
      }
      this.game.addInputProcessor(this.inputHandler);
      this.game.addInputProcessor(this.camera);
    }
    startBuildingTask();
    updateCamera();
  }
  
  @Override
  public void dispose()
  {
    // The pool is stopped first, so the build ends before its renderer is disposed.
    ThreadPool.shutdown();
    if (this.buildTask != null) {
      this.buildTask.cancel(true);
    }
    if (this.chunksRenderer != null)
    {
      this.chunksRenderer.dispose();
      this.chunksRenderer = null;
    }
  }
  
  @Override
  public void render(float paramFloat)
  {
    // The viewport is applied every frame before drawing.
    this.viewport.apply();
    if (this.inputHandler != null) {
      this.inputHandler.update(paramFloat);
    }
    if (this.chunksRenderer != null) {
      this.chunksRenderer.render(this.perspectiveCamera, 20);
    }
  }
  
  @Override
  public void startZoomIn(int speed) {}
  
  @Override
  public void resize(int width, int height)
  {
    this.viewport.update(width, height);
  }
  
  @Override
  public void startZoomOut(int speed) {}
  
  @Override
  public void startMoveLeft(int step) {}
  
  @Override
  public void stopZoom() {}
  
  @Override
  public void startMoveRight(int step) {}
  
  @Override
  public void startMoveForward(int step) {}
  
  @Override
  public void startPanUp(int speed) {}
  
  @Override
  public void stopAll() {}
  
  @Override
  public void stopRotate() {}
  
  @Override
  public void stopMoveRight() {}
  
  @Override
  public void stopMoveForward() {}
  
  @Override
  public void stopPan() {}
  
  protected void startBuildingTask()
  {
    this.buildTask = new FutureTask(new Callable()
    {
      public Boolean buildChunks()
      {
        long startTime = System.nanoTime();
        int sizeX = BuildingPreviewScreen.this.chunkSizeX;
        int sizeZ = BuildingPreviewScreen.this.chunkSizeZ;
        // Walks each x column across every z row and skips chunks the renderer already holds.
        for (int x = 0; x < sizeX; x++)
        {
          for (int z = 0; z < sizeZ; z++) {
            // The stop flag is checked before every chunk, so shutting the pool ends the loop
            // early and the task returns false.
            if (ThreadPool.isStopped()) {
              return Boolean.valueOf(false);
            }
            if (!BuildingPreviewScreen.this.chunksRenderer.hasChunk(x, z)) {
              BuildingPreviewScreen.this.chunksRenderer.buildChunk(x, z);
            }
          }
          // Meshes are queued once per finished column, so the building fills in column by column.
          BuildingPreviewScreen.this.chunksRenderer.buildMeshesAsync();
        }
        // The elapsed time goes from nanoseconds to milliseconds by dividing by one million.
        Gdx.app.log("tester", "building the object took: " + (System.nanoTime() - startTime) / 1000000L + " ms");
        return Boolean.valueOf(true);
      }
      
      @Override
      public Object call()
      {
        return buildChunks();
      }
    });
    // Runs on the pool; the result is never read, and dispose cancels the task.
    ThreadPool.execute(this.buildTask);
  }
}
