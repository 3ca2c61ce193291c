package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.h;
import com.badlogic.gdx.math.ad;
import com.badlogic.gdx.math.ae;

/**
 * Rotates the camera around a pivot point on pan gestures
 */
public class CameraRotateInput extends CameraController {

	private static final int ROTATE_SCALE = 12; 

	private m extraCamera;
	private ae pivot;

	public CameraRotateInput(m camera, m extraCamera, ae newPivot, CameraCallback callback) {
		this(camera, newPivot, callback);
		this.extraCamera = extraCamera;
	}

	public CameraRotateInput(m camera,  ae newPivot, CameraCallback callback) {
		super(camera, callback);
		this.pivot = newPivot;
	}

	@Override
	public boolean a(float x, float y, float deltaX, float deltaY) {
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			// Yaw and pitch are scaled by frame time and 12; only the larger axis is applied. The
			// extra camera gets the same rotation so both views stay aligned.
			float yaw = -deltaX * h.b.i() * ROTATE_SCALE;
			yawAround(camera, pivot, yaw);
			if (extraCamera != null) yawAround(extraCamera, pivot, yaw);
		} else {
			float pitch = -deltaY * h.b.i() * ROTATE_SCALE;
			pitchAround(camera, pivot, pitch);
			if (extraCamera != null) pitchAround(extraCamera, pivot, pitch);
		}
		return true;
	}

	@Override
	public boolean a(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean a(ad initialFirstPointer,
							   ad initialSecondPointer, ad firstPointer, ad secondPointer) {
		final float initialDistance = initialFirstPointer.f(initialSecondPointer);
		final float distance = firstPointer.f(secondPointer);
		final float newDistance = distance - initialDistance;

		// Pinch zoom here is not clamped to the height limits.
		final float scale = newDistance - lastPinchDistance;
		lastPinchDistance = newDistance;

		final float w = h.b.d();
		final float height = h.b.e();
		dollyScaled(scale / (w > height ? w : height), false);
		return true;
	}

}
