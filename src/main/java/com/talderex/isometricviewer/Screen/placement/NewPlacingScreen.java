/*
 * Top-down 2D placing screen for a building and a hub between the placement modes. The constructor
 * flattens the building bounds to a single layer and, in the long form, restores the offsets and
 * rotation and shifts the camera target. configureCamera looks straight down from a fixed height,
 * and adjustRenderRadius tilts the placing camera the same way before spinning it by the rotation.
 * prepareWorld opens AdjustingPlacingScreen and stopRotateAll opens SnappingPlacingScreen. Each
 * passes the directory, file name, height range, sizes, variant, offsets and rotation, so
 * placement state moves between the three screens.
 */
package com.talderex.isometricviewer.Screen.placement;

import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.editing.AdjustingPlacingScreen;
import com.talderex.isometricviewer.Screen.editing.SnappingPlacingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.View.hud.Mode2DMenu;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.control.RotateControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.KeyboardPanInput;

public class NewPlacingScreen
  extends PlacingScreen
  implements RotateControls, CameraController.CameraCallback
{
  private static final float CAMERA_HEIGHT = 2544.0F;
  
  public NewPlacingScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    super(paramGameController, 0, Assets.getInstance().getVertex2dShader(), Assets.getInstance().getFragment2dShader(), Assets.getInstance().getBuilding2dVertexShader(), Assets.getInstance().getBuilding2dFragmentShader(), paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    // flatten the building bounds to a single layer for the top-down view
    this.bounds.set(new Vector3(this.bounds.min.x, 0.0F, this.bounds.min.z), new Vector3(this.bounds.max.x, 1.0F, this.bounds.max.z));
    // The layer height is fixed at 1 for this flattened view.
    this.layerY = 1.0F;
    // Built only after the bounds have been flattened.
    buildBoundingBox();
  }
  
  public NewPlacingScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat1, float paramFloat2, float paramFloat3)
  {
    // Full setup runs first, then the stored placement is applied.
    this(paramGameController, paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    this.offsetX = paramFloat1;
    this.offsetZ = paramFloat2;
    this.rotation = paramFloat3;
    // The camera target follows the restored offsets.
    shiftCameraTarget(paramFloat1, paramFloat2);
  }
  
  @Override
  public void configureCamera()
  {
    // The camera sits above the target at the fixed height and is then turned 90 degrees about
    // Vector3.X so that it looks straight down.
    this.camera.position.set(this.cameraTarget);
    this.camera.position.y = CAMERA_HEIGHT;
    this.camera.direction.set(DIRECTION);
    this.camera.up.set(UP);
    this.camera.rotate(Vector3.X, -90.0F);
    this.camera.update();
  }
  
  @Override
  protected void adjustRenderRadius()
  {
    // Order matters: reset the orientation, tilt it to face down, then spin it about the vertical
    // axis through tmpVector by the rotation.
    this.placingCamera.direction.set(DIRECTION);
    this.placingCamera.up.set(UP);
    this.placingCamera.rotate(Vector3.X, -90.0F);
    this.placingCamera.rotateAround(this.tmpVector, Vector3.Y, this.rotation);
    this.placingCamera.update();
  }
  
  @Override
  protected CameraController createStage()
  {
    // This screen acts as both the control target and the callback for keyboard panning.
    return new KeyboardPanInput(this, this, this.camera);
  }
  
  @Override
  protected BaseControlPanel createView()
  {
    return new Mode2DMenu();
  }
  
  @Override
  protected KeyControls createViewport()
  {
    return this;
  }
  
  @Override
  public void prepareWorld()
  {
    // Confirming opens the 3D adjusting screen with the current placement.
    this.game.switchScreen(new AdjustingPlacingScreen(this.game, this.directoryPath, this.fileName, this.minHeight, this.maxHeight, this.sizeX, this.sizeZ, this.variant, this.offsetX, this.offsetZ, this.rotation));
  }
  
  @Override
  public void stopMoving() {}
  
  @Override
  public void stopRotateAll()
  {
    // Opens the drag-and-snap screen with the same building and placement.
    this.game.switchScreen(new SnappingPlacingScreen(this.game, this.directoryPath, this.fileName, this.minHeight, this.maxHeight, this.sizeX, this.sizeZ, this.variant, this.offsetX, this.offsetZ, this.rotation));
  }
  
  @Override
  public void stopRotateRight()
  {
    // Each release of the rotate-right control rotates the building once.
    rotateBuilding();
  }
  
  @Override
  public void onKeyBack()
  {
    this.game.onExit();
  }
}
