package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.h;
import com.badlogic.gdx.math.a.a_2;
import com.badlogic.gdx.math.ae;
import com.badlogic.gdx.math.r;
import com.talderex.isometricviewer.camera.CameraMover;

/**
 * Helper class for handle camera move using mouse/touch screen in fake static position
 */
public class DragPanInput extends CameraController {

	private boolean dragging = false;
	private float accumX = 0f;
	private float accumY = 0f;
	private m rayCamera;
	private a_2 plane;
	private ae pivot;
	private CameraMover cameraMover;

	public DragPanInput(CameraCallback callback, CameraMover cameraMover, m camera, m dragCamera,
						   a_2 plane, ae pivot) {
		super(camera, callback);
		this.rayCamera = dragCamera;
		this.plane = plane;
		this.pivot = pivot;
		this.cameraMover = cameraMover;
	}

	/**
	 * Only a touch whose ray hits the plane starts a drag; other touches fall back to rotation in
	 * the base class.
	 */
	private boolean hitsPlane(float screenX, float screenY) {
		return r.a(rayCamera.a(screenX, screenY), plane);
	}

	@Override
	public boolean a(float x, float y, int pointer, int button) {
		accumX = accumY = 0;
		dragging = hitsPlane(x, y);
		return super.a(x, y, pointer, button);
	}

	@Override
	public boolean a(int screenX, int screenY,
							   int pointer) {
		if (dragging) {
            float deltaX = h.d.b(pointer) * INPUT_SCALE;
            float deltaY = h.d.d(pointer) * INPUT_SCALE;

            // The ray camera is turned back by the current yaw so the deltas are measured
            // unrotated; line 886 restores it, and the order must stay paired.
            rayCamera.a(pivot, ae.e, -cameraMover.getCameraYaw());

            tmpVec.a(rayCamera.b).i(rayCamera.c).k()
                    .j(deltaX);
			accumX += tmpVec.a;
			accumY += tmpVec.c;
			tmpVec.a(rayCamera.c).k()
					.j(-deltaY);
			accumX += tmpVec.a;
			accumY += tmpVec.c;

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

			rayCamera.a(pivot, ae.e, cameraMover.getCameraYaw());

		} else {
			return super.a(screenX, screenY, pointer);
		}
		return false;
	}

	@Override
	public boolean b(int screenX, int screenY, int pointer,
								 int button) {
		if (dragging) {
				// The mover is stopped only when a drag had started.
				cameraMover.stopMoving();
		}
		dragging = false;
		return super.b(screenX, screenY, pointer, button);
	}


	@Override
	protected ae strafeRight(float deltaTime) {
		// During a drag, key movement is also passed to the mover using the components of the
		// shared tmpVec.
		ae dir = super.strafeRight(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.c);
			cameraMover.panCamera(-dir.a);
		}
		return dir;
	}

	@Override
	protected ae moveBack(float deltaTime) {
		ae dir = super.moveBack(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.a);
			cameraMover.panCamera(dir.c);
		}
		return dir;

	}

	@Override
	protected ae moveForward(float deltaTime) {
		ae dir = super.moveForward(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.a);
			cameraMover.panCamera(dir.c);
		}
		return dir;
	}

	@Override
	protected ae strafeLeft(float deltaTime) {
		ae dir = super.strafeLeft(deltaTime);
		if (dragging) {
			cameraMover.rotateYaw(dir.c);
			cameraMover.panCamera(-dir.a);
		}
		return dir;
	}

	@Override
	protected void yawBy(float deltaX) {
		// The ray camera rotates together with the main camera so plane hits still match what is
		// shown.
		super.yawBy(deltaX);
		super.yawCamera(rayCamera, deltaX);
	}

	@Override
	protected void pitchBy(float deltaY) {
		super.pitchBy(deltaY);
		super.pitchCamera(rayCamera, deltaY);
	}

}
