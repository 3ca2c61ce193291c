/*
 * Turns held movement keys into fixed jumps. On each update, before the base update, a shared
 * accumulator grows for every active direction. When it reaches 32, the camera moves 32 units on X
 * or Z and the CameraMover rotates yaw or pans by the same amount. The start and stop methods
 * replace the base ones without calling them, so the base key movement flags stay false. Touch
 * pans slide the camera, flings drift, and pinch zooms with height clamping.
 */
package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.talderex.isometricviewer.camera.CameraMover;

/**
 * Extension of the {@link CameraController} to be used for panning the camera
 * using keyboard. Through mouse the panning is done by dragging the mouse.
 *
 */
public class KeyboardPanInput extends CameraController {

	private static final int RESTRICT_ANGLE = 32; // movement is applied in steps of this size
	private static final float KEY_SPEED_FACTOR = 5;
	private float keySpeed;

	private boolean movingForward = false;
	private boolean movingBack = false;
	private boolean movingLeft = false;
	private boolean movingRight = false;
	/**
	 * Shared by all four directions, so any stop call also resets progress for the others.
	 */
	private float accumulator = 0;

	private CameraMover cameraMover;

	/**
	 * Creates a KeyboardPanInput object with default values for all fields.
	 *
	 * @param callback The {@link CameraCallback}, can be null.
	 * @param camera   The controlled camera.
	 */
	public KeyboardPanInput(CameraCallback callback, CameraMover cameraMover, PerspectiveCamera camera) {
		super(camera, callback);
		this.cameraMover = cameraMover;
	}

	/**
	 * Counts updates, not time. Example: step 2 adds 10 per active direction. After the preset of
	 * 32 the first jump fires at once, and after that a jump fires every fourth update.
	 */
	private void applyKeyPan() {

		if (movingForward) {
			accumulator += keySpeed * KEY_SPEED_FACTOR;
			if (accumulator >= RESTRICT_ANGLE) {
				accumulator = 0;
				camera.position.x -= RESTRICT_ANGLE;
				cameraMover.rotateYaw(-RESTRICT_ANGLE);
			}
		}
		if (movingRight) {
			accumulator += keySpeed * KEY_SPEED_FACTOR;
			if (accumulator >= RESTRICT_ANGLE) {
				accumulator = 0;
				camera.position.x += RESTRICT_ANGLE;
				cameraMover.rotateYaw(RESTRICT_ANGLE);
			}
		}
		if (movingBack) {
			accumulator += keySpeed * KEY_SPEED_FACTOR;
			if (accumulator >= RESTRICT_ANGLE) {
				accumulator = 0;
				camera.position.z -= RESTRICT_ANGLE;
				cameraMover.panCamera(-RESTRICT_ANGLE);
			}
		}
		if (movingLeft) {
			accumulator += keySpeed * KEY_SPEED_FACTOR;
			if (accumulator >= RESTRICT_ANGLE) {
				accumulator = 0;
				camera.position.z += RESTRICT_ANGLE;
				cameraMover.panCamera(RESTRICT_ANGLE);
			}
		}

    }

	@Override
	public void update(float deltaTime) {
		// Key jumps are applied first so that the base camera.update() includes them.
		applyKeyPan();
		super.update(deltaTime);
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		panByDelta(deltaX, deltaY);
		return false;
	}

	@Override
	public boolean fling(float x, float y, int button) {
		hasVelocity = true;
		velocityX = x * 0.5f;
		velocityY = y * 0.5f;
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		// A new touch stops drift left over from an earlier fling.
		hasVelocity = false;
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// not handled here
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer,
							   Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		pinchZoom(initialFirstPointer, initialSecondPointer, firstPointer, secondPointer);
		return false;
	}


	//region controls handler override

	@Override
	public void stopRotate() {
		// Clears movingForward, the flag that startMoveForward sets.
		movingForward = false;
		accumulator = 0;
    }

	@Override
	public void stopMoveForward() {
		// Clears movingBack, the flag that startMoveBack sets.
		movingBack = false;
		accumulator = 0;
	}

	@Override
	public void stopMoveRight() {
		movingRight = false;
		accumulator = 0;
	}

	@Override
	public void startMoveForward(int step) {
		// Cancels any fling and presets the accumulator to a full step so the first jump comes on
		// the next update.
		hasVelocity = false;
        movingForward = true;
		keySpeed = step;
		accumulator = RESTRICT_ANGLE;
    }

	@Override
	public void stopMoveBack() {
		// Clears movingLeft, the flag that startMoveLeft sets.
		movingLeft = false;
		accumulator = 0;
	}

	@Override
	public void startMoveBack(int step) {
		hasVelocity = false;
		movingBack = true;
        keySpeed = step;
		accumulator = RESTRICT_ANGLE;
	}

	@Override
	public void startMoveRight(int step) {
		hasVelocity = false;
		movingRight = true;
		keySpeed = step;
		accumulator = RESTRICT_ANGLE;
	}

	@Override
	public void startMoveLeft(int step) {
		hasVelocity = false;
		movingLeft = true;
		keySpeed = step;
		accumulator = RESTRICT_ANGLE;
	}

	//endregion
}
