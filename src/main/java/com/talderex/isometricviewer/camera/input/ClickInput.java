package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.ad;
import com.talderex.isometricviewer.camera.DragListener;

/**
 * Pans and flings the camera; taps and flings also go to the drag listener.
 */
public class ClickInput extends CameraController {

	private DragListener dragListener;

	public ClickInput(m camera, DragListener dragListener) {
		super(camera);
		this.dragListener = dragListener;
	}

	@Override
	public boolean a(float velocityX, float velocityY) {
		// A fling ends the drag and is reported as handled.
		dragListener.onDragEnd();
		return true;
	}

	@Override
	public boolean a(float x, float y, float deltaX, float deltaY) {
		panByDelta(deltaX, deltaY);
		return false;
	}

	@Override
	public boolean a(float x, float y, int pointer) {
		hasVelocity = true;
		velocityX = x * 0.5f;
		velocityY = y * 0.5f;
		return false;
	}

	@Override
	public boolean a(float x, float y, int pointer, int button) {
		hasVelocity = false;
		return super.a(x, y, pointer, button);
	}

	@Override
	public boolean a(int screenX, int screenY, int pointer) {
		// nothing to handle
		return false;
	}

	@Override
	public boolean a(ad initialFirstPointer,
							   ad initialSecondPointer, ad firstPointer, ad secondPointer) {
		pinchZoom(initialFirstPointer, initialSecondPointer, firstPointer, secondPointer);
		return false;
	}

	@Override
	public boolean b(float x, float y, int pointer, int button) {
		// Every tap is forwarded to the listener before the base handling.
		dragListener.onDrag(x, y);
		return super.b(x, y, pointer, button);
	}
}
