/*
 * Moves the scene through a CameraMover when a drag starts on a plane's bounds, and otherwise
 * rotates the view like the base controller. Touch down tests a pick ray from the ray camera
 * against the bounds. While that drag lasts, movement is collected on the ground axes and sent in
 * steps of 32, as rotateYaw for X and panCamera for Z; touch up then calls stopMoving. Key
 * movement and drag rotation are mirrored to the mover and the ray camera so both stay in step.
 */
package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Intersector;
import com.talderex.isometricviewer.camera.CameraMover;

/**
 * Helper class for handle camera move using mouse/touch screen in fake static position
 */
public class DragPanInput extends CameraController {

	/**
	 * Set only by the hit test at touch down and cleared at touch up; it chooses the drag path and
	 * turns on key forwarding to the mover.
	 */
	private boolean dragging = false;
	private float accumX = 0f;
	private float accumY = 0f;
	private PerspectiveCamera rayCamera;
	private BoundingBox plane;
	private Vector3 pivot;
	private CameraMover cameraMover;

	public DragPanInput(CameraCallback callback, CameraMover cameraMover, PerspectiveCamera camera, PerspectiveCamera dragCamera,
						   BoundingBox plane, Vector3 pivot) {
		super(camera, callback);
		this.rayCamera = dragCamera;
		this.plane = plane;
		this.pivot = pivot;
		this.cameraMover = cameraMover;
	}

	private boolean hitsPlane(float screenX, float screenY) {
		return Intersector.intersectRayBoundsFast(rayCamera.getPickRay(screenX, screenY), plane);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		accumX = accumY = 0;
		dragging = hitsPlane(x, y);
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY,
							   int pointer) {
		if (dragging) {
            float deltaX = Gdx.input.getDeltaX(pointer) * INPUT_SCALE;
            float deltaY = Gdx.input.getDeltaY(pointer) * INPUT_SCALE;

            // Undoes the mover's yaw on the ray camera so its right and up vectors give unrotated
            // ground axes. The restore at the end takes a fresh yaw reading after any rotateYaw
            // call.
            rayCamera.rotateAround(pivot, Vector3.Y, -cameraMover.getCameraYaw());

            tmpVec.set(rayCamera.direction).crs(rayCamera.up).nor()
                    .scl(deltaX);
			accumX += tmpVec.x;
			accumY += tmpVec.z;
			tmpVec.set(rayCamera.up).nor()
					.scl(-deltaY);
			accumX += tmpVec.x;
			accumY += tmpVec.z;

			// snap the accumulated movement to steps of 32
			float roundUpX = Math.round(accumX / 32.0f) * 32;
			if (roundUpX != 0) {
				cameraMover.rotateYaw(roundUpX);
				accumX = 0f;
			}
			float roundUpY = Math.round(accumY / 32.0f) * 32;
			if (roundUpY != 0) {
				cameraMover.panCamera(roundUpY);
				accumY = 0f;
			}

			rayCamera.rotateAround(pivot, Vector3.Y, cameraMover.getCameraYaw());

		} else {
			return super.touchDragged(screenX, screenY, pointer);
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer,
								 int button) {
		if (dragging) {
				cameraMover.stopMoving();
		}
		dragging = false;
		return super.touchUp(screenX, screenY, pointer, button);
	}


	@Override
	protected Vector3 strafeRight(float deltaTime) {
		// The base moves the camera by the result's z and its negated x, and the mover gets the
		// same pair.
		Vector3 dir = super.strafeRight(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.z);
			cameraMover.panCamera(-dir.x);
		}
		return dir;
	}

	@Override
	protected Vector3 moveBack(float deltaTime) {
		Vector3 dir = super.moveBack(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.x);
			cameraMover.panCamera(dir.z);
		}
		return dir;

	}

	@Override
	protected Vector3 moveForward(float deltaTime) {
		Vector3 dir = super.moveForward(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.x);
			cameraMover.panCamera(dir.z);
		}
		return dir;
	}

	@Override
	protected Vector3 strafeLeft(float deltaTime) {
		Vector3 dir = super.strafeLeft(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.z);
			cameraMover.panCamera(-dir.x);
		}
		return dir;
	}

	@Override
	protected void yawBy(float deltaX) {
		super.yawBy(deltaX);
		super.yawCamera(rayCamera, deltaX);
	}

	@Override
	protected void pitchBy(float deltaY) {
		super.pitchBy(deltaY);
		super.pitchCamera(rayCamera, deltaY);
	}

}
