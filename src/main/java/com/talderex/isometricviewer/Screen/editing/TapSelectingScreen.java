/*
 * Builds a selection outline from taps on the ground plane: each drag adds a chunk-snapped point,
 * and each drag end removes the last point, redrawing the outline and renderer each time.
 * prepareWorld hands the points to ChunkSelectingScreen, or repeats the tap hint when there are
 * none, and stopZoomAll switches to BuildingSelectScreen.
 */
package com.talderex.isometricviewer.Screen.editing;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Screen.placement.BuildingSelectScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.View.hud.SelectionMenu;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.isometricviewer.camera.DragListener;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.control.ZoomControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.TapInput;

public class TapSelectingScreen extends SelectingScreen implements ZoomControls, DragListener
{
	/**
	 * Scratch vector reused by onDrag for the sample points along the pick ray.
	 */
	private Vector3 touchRay = new Vector3();

	public TapSelectingScreen(GameController game)
	{
		this(game,
				Assets.getInstance().getVertexShader(),
				Assets.getInstance().getFragmentShader());
	}

	public TapSelectingScreen(GameController game, Array<Vector3> boundaries)
	{
		this(game);

		points.addAll(boundaries);
		buildOutline();
		// Centres on the given points and refreshes the renderer only when there is at least one
		// point.
		centerOnPoints(boundaries);

		if(points.size > 0)
		{
			updateRenderer();
		}

		game.showMessageWithCode(Assets.getInstance().getString("taptoselect"), 123532);
		game.showMessageWithCode(Assets.getInstance().getString("longhold"), 5122);
	}

	public TapSelectingScreen(GameController game, String vertexShader, String fragmentShader) {
		super(game, false, 1, vertexShader, fragmentShader);
	}

	/**
	 * 目前不检测方块，触点总是落在y=0平面上
	 */
	private boolean isSolidAt(float x, float y, float z)
	{
		return false;
	}

	@Override
	public void stopZoomAll()
	{
		game.switchScreen(new BuildingSelectScreen(game, points));
	}

	@Override
	public void onDrag(float screenX, float screenY)
	{
		Ray ray = camera.getPickRay(screenX, screenY);

		Vector3 contactPoint = new Vector3();
		// Solving origin.y + t*direction.y = 0 gives the hit on the y=0 plane: origin y 100 and
		// direction y -0.5 give t = 200.
		touchRay.set(ray.direction).scl((-ray.origin.y) / ray.direction.y).add(ray.origin);
		float stride = 0F;

		// Samples the ray one unit higher per step, for as many steps as the origin's height.
		// contactPoint changes only when isSolidAt reports a block; with the shown body returning
		// false, its y stays 0.
		for(int i = 0; i < ray.origin.y; i++)
		{
			if(isSolidAt(touchRay.x, touchRay.y, touchRay.z))
			{
				contactPoint.set(touchRay);
			}

			stride++;
			touchRay.set(ray.direction).scl((-ray.origin.y + stride) / ray.direction.y).add(ray.origin);
		}

		// Recasts to the height of contactPoint.y, so with y 0 the point lands on the ground
		// plane.
		float distance = (-ray.origin.y + contactPoint.y) / ray.direction.y;
		contactPoint.set(ray.direction).scl(distance).add(ray.origin);

		// x and z snap to chunk boundaries and y floors to a chunk, so the outline follows the
		// chunk grid.
		contactPoint.x = WorldUtils.snapToChunkBoundary(contactPoint.x);
		contactPoint.y = WorldUtils.floorToChunk(contactPoint.y);
		contactPoint.z = WorldUtils.snapToChunkBoundary(contactPoint.z);
		points.add(contactPoint);
		buildOutline();

		updateRenderer();
	}

	@Override
	public void prepareWorld()
	{
		if(points.size > 0)
		{
			ChunkSelectingScreen popScreen = new ChunkSelectingScreen(game, points);
			game.switchScreen(popScreen);
		}
		else
		{
			game.showMessageWithCode(Assets.getInstance().getString("taptoselect"), 123532);
		}
	}

	@Override
	public void onDragEnd()
	{
		if(points.size > 0)
		{
			// Removes the newest point, undoing the last drag's addition.
			points.pop();
			buildOutline();
			updateRenderer();
		}
	}

	@Override
	protected CameraController createStage()
	{
		return new TapInput(camera, this);
	}

	@Override
	protected BaseControlPanel createView()
	{
		return new SelectionMenu();
	}

	@Override
	protected KeyControls createViewport()
	{
		return this;
	}
}
