package com.talderex.isometricviewer.Screen.editing;

import com.badlogic.gdx.math.ae;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.placement.NewPlacingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.View.menu.BaseControlPanel;
import com.talderex.isometricviewer.View.menu.Mode3DMenu;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.control.ViewControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.DragPanInput;

/**
 * 3D placement mode where swiping moves the building; its offsets are rounded to the 32-unit grid
 * when the motion stops.
 */
public class SnappingPlacingScreen
  extends PlacingScreen
  implements ViewControls, CameraController.CameraCallback
{
  public SnappingPlacingScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    super(paramGameController, 1, Assets.getInstance().getVertexShader(), Assets.getInstance().getFragmentShader(), Assets.getInstance().getBuildingVertexShader(), Assets.getInstance().getBuildingFragmentShader(), paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    // The camera is refreshed before the offsets and angle are set; the second constructor applies
    // them afterwards.
    refreshCamera();
    paramGameController.showMessageWithCode(Assets.getInstance().getString("swipeonbuilding"), 123532);
  }
  
  public SnappingPlacingScreen(GameController paramGameController, String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat1, float paramFloat2, float paramFloat3)
  {
    this(paramGameController, paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    this.offsetX = paramFloat1;
    this.offsetZ = paramFloat2;
    this.angle = paramFloat3;
    // setOffset runs after the fields are set so that it uses the new offsets.
    setOffset(paramFloat1, paramFloat2);
  }
  
  @Override
  protected void adjustRenderRadius()
  {
    this.viewCamera.b.a(WorldScreen.DIRECTION);
    this.viewCamera.c.a(WorldScreen.UP);
    this.viewCamera.a(this.worldCenter, ae.e, this.angle);
    this.viewCamera.a();
  }
  
  @Override
  protected CameraController createStage()
  {
    // The drag input is given the bounds and worldCenter so that a swipe can be tested against the
    // building.
    return new DragPanInput(this, this, this.camera, this.viewCamera, this.buildingBounds, this.worldCenter);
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
  public void exitToGame()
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
    startLeft(paramInt);
  }
  
  @Override
  public void startViewRight(int paramInt)
  {
    startRight(paramInt);
  }
  
  @Override
  public void stopMoving()
  {
    // snap the offsets to the 32-unit grid
    this.offsetX = (Math.round(this.offsetX / 32.0F) * 32);
    this.offsetZ = (Math.round(this.offsetZ / 32.0F) * 32);
  }
  
  @Override
  public void stopViewAll()
  {
    // Switches to the 2D mode with the snapped offsets and the angle.
    this.game.setScreen(new NewPlacingScreen(this.game, this.buildingPath, this.buildingName, this.minChunkX, this.maxChunkX, this.chunkSizeX, this.chunkSizeZ, this.level, this.offsetX, this.offsetZ, this.angle));
  }
  
  @Override
  public void stopViewDown()
  {
    applyDown();
  }
  
  @Override
  public void stopViewLeft()
  {
    applyLeft();
  }
  
  @Override
  public void stopViewUp()
  {
    applyUp();
  }
}
