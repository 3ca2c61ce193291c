/*
 * Lets the user mark an area on a flat, top-down view of the ground. Each drag step casts a ray
 * from the screen point onto the y = 0 plane and snaps the hit to a chunk boundary. The result is
 * added as an outline point, and the outline and box renderer are rebuilt. A drag end removes the
 * last point. prepareWorld moves to ChunkSelectingScreen when points exist and otherwise shows the
 * tap prompt again, while stopZoomAll goes to TapSelectingScreen. The second constructor seeds
 * points from an earlier selection.
 */
package com.talderex.isometricviewer.Screen.placement;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Screen.editing.ChunkSelectingScreen;
import com.talderex.isometricviewer.Screen.editing.TapSelectingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.View.hud.TickMenu;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.isometricviewer.camera.DragListener;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.control.ZoomControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.ClickInput;

import java.util.Iterator;

public class BuildingSelectScreen
  extends SelectingScreen
  implements ZoomControls, DragListener
{
  private static final float CAMERA_HEIGHT = 2544.0F;
  private Plane groundPlane = new Plane();
  private Vector3 hitPoint = new Vector3();
  
  public BuildingSelectScreen(GameController paramGameController)
  {
    super(paramGameController, true, 0, Assets.getInstance().getVertex2dShader(), Assets.getInstance().getFragment2dShader());
    // A normal of +Y with distance 0 describes the ground plane y = 0 that drags are projected
    // onto.
    this.groundPlane.set(0.0F, 1.0F, 0.0F, 0.0F);
    paramGameController.showMessageWithCode(Assets.getInstance().getString("taptoselect"), 123532);
    paramGameController.showMessageWithCode(Assets.getInstance().getString("longhold"), 5122);
  }
  
  public BuildingSelectScreen(GameController paramGameController, Array<Vector3> paramPoints)
  {
    this(paramGameController);
    Iterator localIterator = paramPoints.iterator();
    // Sets y to 0 on the caller's own vectors, not on copies, before they are added.
    while (localIterator.hasNext()) {
      ((Vector3)localIterator.next()).y = 0.0F;
    }
    this.points.addAll(paramPoints);
    buildOutline();
    centerOnPoints(paramPoints);
    // The renderer is refreshed only when at least one point was passed in.
    if (this.points.size > 0) {
      updateRenderer();
    }
  }
  
  @Override
  public void configureCamera()
  {
    this.camera.position.set(this.cameraTarget);
    // The camera sits at a fixed height above the target and is tilted 90 degrees about X to face
    // straight down.
    this.camera.position.y = CAMERA_HEIGHT;
    this.camera.direction.set(DIRECTION);
    this.camera.up.set(UP);
    this.camera.rotate(Vector3.X, -90.0F);
    this.camera.update();
  }
  
  @Override
  protected CameraController createStage()
  {
    return new ClickInput(this.camera, this);
  }
  
  @Override
  protected BaseControlPanel createView()
  {
    return new TickMenu();
  }
  
  @Override
  protected KeyControls createViewport()
  {
    return this;
  }
  
  @Override
  public void onDrag(float paramFloat1, float paramFloat2)
  {
    // A new vector is made each time so stored points don't share the reused hitPoint instance.
    Vector3 point = new Vector3();
    // The intersection result is written into the shared hitPoint field.
    Intersector.intersectRayPlane(this.camera.getPickRay(paramFloat1, paramFloat2), this.groundPlane, this.hitPoint);
    point.x = WorldUtils.snapToChunkBoundary(this.hitPoint.x);
    point.y = 0.0F;
    point.z = WorldUtils.snapToChunkBoundary(this.hitPoint.z);
    this.points.add(point);
    buildOutline();
    updateRenderer();
  }
  
  @Override
  public void onDragEnd()
  {
    // Removes the most recent point, which guards against popping from an empty list.
    if (this.points.size > 0)
    {
      this.points.pop();
      buildOutline();
      updateRenderer();
    }
  }
  
  @Override
  public void prepareWorld()
  {
    // With no points the screen stays open and repeats the prompt.
    if (this.points.size > 0)
    {
      this.game.switchScreen(new ChunkSelectingScreen(this.game, this.points));
      return;
    }
    this.game.showMessageWithCode(Assets.getInstance().getString("taptoselect"), 123532);
  }
  
  @Override
  protected void updateRenderer()
  {
    float[] arrayOfFloat = getVertices();
    // Boxes are rebuilt from selectedPoints together with the current outline vertices.
    this.areaRenderer.buildBoxes(this.selectedPoints, arrayOfFloat, -32.0F, -32.0F);
  }
  
  @Override
  public void stopZoomAll()
  {
    this.game.switchScreen(new TapSelectingScreen(this.game, this.points));
  }
}
