/*
 * Lets the user adjust a building's placement in a 3D view, reached from NewPlacingScreen with the
 * building's parameters plus its current offsets and rotation. The constructor stores the offsets
 * and rotation and moves the camera target off the building's reference point by those offsets.
 * adjustRenderRadius swings the placing camera around that point by the rotation. Layer changes
 * move the target and both cameras together. Pan gestures are routed to the base class's increase
 * and decrease calls, and back returns to the 2D screen with the current state.
 */
package com.talderex.isometricviewer.Screen.editing;

import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.placement.NewPlacingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.View.hud.BuildingToolMenu;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.control.PanControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.CameraRotateInput;

public class AdjustingPlacingScreen
  extends PlacingScreen
  implements PanControls, CameraController.CameraCallback
{
  public AdjustingPlacingScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat1, float paramFloat2, float paramFloat3)
  {
    super(paramGameController, 1, Assets.getInstance().getVertexShader(), Assets.getInstance().getFragmentShader(), Assets.getInstance().getBuildingVertexShader(), Assets.getInstance().getBuildingFragmentShader(), paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    this.offsetX = paramFloat1;
    this.offsetZ = paramFloat2;
    this.rotation = paramFloat3;
    // The target is rebuilt from tmpVector minus the offsets and keeps its current y; with
    // tmpVector x 100 and z 200 and offsets 32 and 64, the target lands at x 68 and z 136.
    this.cameraTarget = new Vector3(this.tmpVector.x - paramFloat1, this.cameraTarget.y, this.tmpVector.z - paramFloat2);
    // Called only after the offsets, rotation and camera target are set.
    buildBoundingBox();
  }
  
  @Override
  protected void adjustRenderRadius()
  {
    // Direction and up are reset to the world defaults before the turn, so the rotation angle is
    // applied from the fixed base orientation.
    this.placingCamera.direction.set(WorldScreen.DIRECTION);
    this.placingCamera.up.set(WorldScreen.UP);
    this.placingCamera.rotateAround(this.tmpVector, Vector3.Y, this.rotation);
    this.placingCamera.update();
  }
  
  @Override
  protected CameraController createStage()
  {
    return new CameraRotateInput(this.camera, this.placingCamera, this.cameraTarget, this);
  }
  
  @Override
  protected BaseControlPanel createView()
  {
    return new BuildingToolMenu();
  }
  
  @Override
  protected KeyControls createViewport()
  {
    return this;
  }
  
  @Override
  protected boolean lowerLayer()
  {
    boolean bool = super.lowerLayer();
    // The shift happens only when the base class reports that the layer changed, so a refused
    // change leaves every camera in place; a target at y 48 moves to 32.
    if (bool)
    {
      this.cameraTarget.y -= 16.0F;
      this.camera.position.y -= 16.0F;
      this.placingCamera.position.y -= 16.0F;
    }
    return bool;
  }
  
  @Override
  protected boolean raiseLayer()
  {
    boolean bool = super.raiseLayer();
    if (bool)
    {
      this.cameraTarget.y += 16.0F;
      this.camera.position.y += 16.0F;
      this.placingCamera.position.y += 16.0F;
    }
    return bool;
  }
  
  @Override
  public void onKeyBack()
  {
    // Passes the current offsets and rotation back, so the 2D screen reopens with the placement
    // unchanged.
    this.game.switchScreen(new NewPlacingScreen(this.game, this.directoryPath, this.fileName, this.minHeight, this.maxHeight, this.sizeX, this.sizeZ, this.variant, this.offsetX, this.offsetZ, this.rotation));
  }
  
  @Override
  public void prepareWorld()
  {
    super.prepareWorld();
  }
  
  @Override
  public void startPanDown(int paramInt)
  {
    // Pan down and pan left start the base class's decreasing and increasing adjustments.
    startDecreasing(paramInt);
  }
  
  @Override
  public void startPanLeft(int paramInt)
  {
    startIncreasing(paramInt);
  }
  
  @Override
  public void stopMoving() {}
  
  @Override
  public void stopPanLeft()
  {
    stopIncreasing();
  }
  
  @Override
  public void stopPanUp()
  {
    stopDecreasing();
  }
}
