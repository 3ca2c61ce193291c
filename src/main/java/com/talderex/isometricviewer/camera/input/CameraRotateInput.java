/*
 * Orbits the camera around a fixed pivot from pan gestures, and also orbits a second camera when
 * one is given. A pinch moves the camera along its view direction. Base drag handling is turned
 * off, so yaw and pitch come only from pan. Pitch stops short of straight up or down, and pinch
 * zoom here skips the height clamp.
 */
package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Rotates the camera around a pivot point on pan gestures
 */
public class CameraRotateInput extends CameraController {

	private static final int ROTATE_SCALE = 12; 

	private PerspectiveCamera extraCamera;
	private Vector3 pivot;

	public CameraRotateInput(PerspectiveCamera camera, PerspectiveCamera extraCamera, Vector3 newPivot, CameraCallback callback) {
		this(camera, newPivot, callback);
		this.extraCamera = extraCamera;
	}

	public CameraRotateInput(PerspectiveCamera camera,  Vector3 newPivot, CameraCallback callback) {
		super(camera, callback);
		this.pivot = newPivot;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Only the larger axis of each pan is applied, so a single call either yaws or pitches,
		// never both.
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			// Pan pixels become degrees through the frame time; example: deltaX 10 at 0.016 s
			// gives a yaw of -1.92.
			float yaw = -deltaX * Gdx.graphics.getDeltaTime() * ROTATE_SCALE;
			yawAround(camera, pivot, yaw);
			// The extra camera gets the same angle about the same pivot so both views stay
			// aligned; it is null when the three-argument constructor is used.
			if (extraCamera != null) yawAround(extraCamera, pivot, yaw);
		} else {
			float pitch = -deltaY * Gdx.graphics.getDeltaTime() * ROTATE_SCALE;
			pitchAround(camera, pivot, pitch);
			if (extraCamera != null) pitchAround(extraCamera, pivot, pitch);
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer,
							   Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		final float initialDistance = initialFirstPointer.dst(initialSecondPointer);
		final float distance = firstPointer.dst(secondPointer);
		final float newDistance = distance - initialDistance;

		final float scale = newDistance - lastPinchDistance;
		lastPinchDistance = newDistance;

		final float w = Gdx.graphics.getWidth();
		final float height = Gdx.graphics.getHeight();
		// The pinch delta is measured against the previous pinch call, which touchDown resets, and
		// is divided by the longer screen side. Example: growing 96 px on a 1920 by 1080 screen
		// gives 0.05, which dollyScaled turns into 125 units. Passing false leaves height
		// unclamped.
		dollyScaled(scale / (w > height ? w : height), false);
		return true;
	}

}
