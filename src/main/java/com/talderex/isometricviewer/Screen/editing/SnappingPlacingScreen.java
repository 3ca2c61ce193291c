/*
 * A 3D placing screen where dragging moves the building and lifting the finger snaps its offsets
 * to a 32-unit grid. The short constructor sets up the base screen and shows a prompt message. The
 * long one then restores the offsets and rotation and moves the camera target to match.
 * DragPanInput sends drag and view gestures back into this class as ViewControls calls. Those
 * calls start or stop the base class's adjustments, rotate the building, or go back to
 * NewPlacingScreen with the snapped offsets and the rotation.
 */
package com.talderex.isometricviewer.Screen.editing;

import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.placement.NewPlacingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.View.hud.Mode3DMenu;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.control.ViewControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.DragPanInput;

public class SnappingPlacingScreen
  extends PlacingScreen
  implements ViewControls, CameraController.CameraCallback
{
  public SnappingPlacingScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    super(paramGameController, 1, Assets.getInstance().getVertexShader(), Assets.getInstance().getFragmentShader(), Assets.getInstance().getBuildingVertexShader(), Assets.getInstance().getBuildingFragmentShader(), paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    // The bounding box is built here, before the long constructor stores any offsets or rotation.
    buildBoundingBox();
    paramGameController.showMessageWithCode(Assets.getInstance().getString("swipeonbuilding"), 123532);
  }
  
  public SnappingPlacingScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat1, float paramFloat2, float paramFloat3)
  {
    // Base setup and the prompt run first, then the stored placement is applied on top.
    this(paramGameController, paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    this.offsetX = paramFloat1;
    this.offsetZ = paramFloat2;
    this.rotation = paramFloat3;
    // The target shift uses the offsets given to the constructor, not snapped ones.
    shiftCameraTarget(paramFloat1, paramFloat2);
  }
  
  @Override
  protected void adjustRenderRadius()
  {
    this.placingCamera.direction.set(WorldScreen.DIRECTION);
    this.placingCamera.up.set(WorldScreen.UP);
    // Direction and up are reset first, then the placing camera orbits tmpVector about the
    // vertical axis by the stored rotation.
    this.placingCamera.rotateAround(this.tmpVector, Vector3.Y, this.rotation);
    this.placingCamera.update();
  }
  
  @Override
  protected CameraController createStage()
  {
    // This screen fills both of the first two parameters, as the control target and as the
    // callback.
    return new DragPanInput(this, this, this.camera, this.placingCamera, this.bounds, this.tmpVector);
  }
  
  @Override
  protected BaseControlPanel createView()
  {
    return new Mode3DMenu();
  }
  
  @Override
  protected KeyControls createViewport()
  {
    return this;
  }
  
  @Override
  public void onKeyBack()
  {
    this.game.onExit();
  }
  
  @Override
  public void prepareWorld()
  {
    super.prepareWorld();
  }
  
  @Override
  public void startViewLeft(int paramInt)
  {
    startIncreasing(paramInt);
  }
  
  @Override
  public void startViewRight(int paramInt)
  {
    startDecreasing(paramInt);
  }
  
  @Override
  public void stopMoving()
  {
    // snap the offsets to the 32-unit grid
    this.offsetX = (Math.round(this.offsetX / 32.0F) * 32);
    // Math.round rounds halves upward: offset 47 gives 1.47, rounded to 1, or 32; offset 48 gives
    // 1.5, rounded to 2, or 64; and -48 gives -1.5, rounded to -1, or -32.
    this.offsetZ = (Math.round(this.offsetZ / 32.0F) * 32);
  }
  
  @Override
  public void stopViewAll()
  {
    // Sends the snapped offsets and rotation to the 2D screen, so the placement carries over.
    this.game.switchScreen(new NewPlacingScreen(this.game, this.directoryPath, this.fileName, this.minHeight, this.maxHeight, this.sizeX, this.sizeZ, this.variant, this.offsetX, this.offsetZ, this.rotation));
  }
  
  @Override
  public void stopViewDown()
  {
    // Releasing the view-down gesture rotates the building once.
    rotateBuilding();
  }
  
  @Override
  public void stopViewLeft()
  {
    stopIncreasing();
  }
  
  @Override
  public void stopViewUp()
  {
    stopDecreasing();
  }
}
