/*
 * Forwards taps to a DragListener as drag positions and long presses as the end of a drag. Pan
 * gestures slide the camera, flings leave it drifting, and pinch zooms with height clamping. Base
 * drag rotation is turned off, and the one-argument base constructor leaves the back key uncaught.
 */
package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.talderex.isometricviewer.camera.DragListener;

public class ClickInput extends CameraController {

	private DragListener dragListener;

	public ClickInput(PerspectiveCamera camera, DragListener dragListener) {
		super(camera);
		this.dragListener = dragListener;
	}

	@Override
	public boolean longPress(float x, float y) {
		dragListener.onDragEnd();
		return true;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		panByDelta(deltaX, deltaY);
		return false;
	}

	@Override
	public boolean fling(float x, float y, int button) {
		// Half the fling velocity is kept; the base update then scales it by 0.98 every frame
		// until it falls below 0.01.
		hasVelocity = true;
		velocityX = x * 0.5f;
		velocityY = y * 0.5f;
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		// A new touch stops any drift before the base resets the pinch distance.
		hasVelocity = false;
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// nothing to handle
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer,
							   Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		pinchZoom(initialFirstPointer, initialSecondPointer, firstPointer, secondPointer);
		return false;
	}

	@Override
	public boolean tap(float x, float y, int pointer, int button) {
		dragListener.onDrag(x, y);
		return super.tap(x, y, pointer, button);
	}
}
