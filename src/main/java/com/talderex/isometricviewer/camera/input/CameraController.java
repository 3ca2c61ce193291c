package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.d.a_2.b_2;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.h;
import com.badlogic.gdx.k;
import com.badlogic.gdx.math.ad;
import com.badlogic.gdx.math.ae;
import com.talderex.isometricviewer.DebugLog;
import com.talderex.isometricviewer.WorldUtils;

/**
 * Base gesture and key handler that moves a camera; subclasses override the gesture callbacks they
 * use.
 */
public class CameraController extends k implements b_2 {

	/**
	 * Height limits applied to the camera Y position when dolly is asked to clamp.
	 */
	protected static final float MAX_HEIGHT = 16800.0f;
	protected static final float MIN_HEIGHT = 128.0f;
	protected static final float INPUT_SCALE = 0.25f;

	private static final float MOVE_STEP_FACTOR = 1700f;
	private static final float ROTATE_STEP_FACTOR = 30f;
	protected static float panSpeed = 2500f;

	/**
	 * Shared by all instances and reused as scratch; the ae returned by the move methods is this
	 * vector, so read it before the next move call.
	 */
	protected final static ae tmpVec = new ae();

	protected m camera;
	protected float velocityX;
	protected float velocityY;

	protected boolean hasVelocity = false;
	private final ae tmpVec2 = new ae();
	protected float lastPinchDistance;
	protected CameraCallback callback;

	private boolean movingForward = false;
	private boolean rotatingLeft = false;
	private boolean movingRight = false;
	private boolean movingBack = false;
	private boolean spinningLeft = false;
	private boolean spinningRight = false;

	private float rotateStep;
	private float moveStep;

	public CameraController(m camera, CameraCallback callback) {
		this.camera = camera;
		if (callback != null) {
			this.callback = callback;
			// The boolean passed to h.d.b follows whether a callback was given, so the back key is
			// only routed when one exists.
			h.d.b(true);
		} else {
			h.d.b(false);
		}
	}


	public CameraController(m camera) {
		this.camera = camera;
		h.d.b(false);
	}

	private void handleKey(int key) {

		// The flag names do not match the methods they drive; update maps movingForward to
		// strafeRight, rotatingLeft to moveBack, movingRight to moveForward and movingBack to
		// strafeLeft.
		if (key == 51) {
			// W key
			if (!movingForward) {
				// Pressing a key while another movement runs only stops the others; a second press
				// is needed to start this one.
				if (movingBack || movingRight || rotatingLeft) {
					stopMoveBack();
					stopMoveRight();
					stopRotate();
				} else {
					startMoveBack(2);
				}
			} else {
				stopMoveForward();
			}
		} else if (key == 29) {

			// A key
			if (!rotatingLeft) {
				if (movingBack || movingRight || movingForward) {
					stopMoveRight();
					stopMoveBack();
					stopMoveForward();
				} else {
					startMoveForward(2);
				}
			} else {
				stopRotate();
			}
		} else if (key == 47) {

			// S key
			if (!movingBack) {
				if (rotatingLeft || movingRight || movingForward) {
					stopMoveRight();
					stopRotate();
					stopMoveForward();
				} else {
					startMoveLeft(2);
				}
			} else {
				stopMoveBack();
			}
		} else if (key == 32) {

			// D key
			if (!movingRight) {
				if (movingBack || rotatingLeft || movingForward) {
					stopRotate();
					stopMoveBack();
					stopMoveForward();
				} else {
					startMoveRight(2);
				}
			} else {
				stopMoveRight();
			}
		}
	}


	private void setMoveStep(int x) {
		// Example: step 2 gives 1700 * 2 = 3400 units per second along the chosen direction.
		moveStep = MOVE_STEP_FACTOR * x;
	}

	private void setRotateStep(int x) {
		// Example: step 2 gives 60 added to the camera Y position every update, independent of
		// deltaTime.
		rotateStep = ROTATE_STEP_FACTOR * x;
	}

	protected float getYawAngle(m camera) {
		// Converts the direction vector components to degrees and shifts the result by 180.
		return -(float) Math.atan2(camera.c.a, camera.c.b) * 57.295776f + 180f;
	}


	@Override
	public void a() {
	}


	/**
	 * Fling velocity is applied first, then key movement and spin, and camera.a() runs last so
	 * that every change this frame is included.
	 */
	public void update(float deltaTime) {
		applyVelocity();
		if (movingForward) strafeRight(deltaTime);
		if (rotatingLeft) moveBack(deltaTime);
		if (movingRight) moveForward(deltaTime);
		if (movingBack) strafeLeft(deltaTime);
        if (spinningLeft) camera.a.b += rotateStep;
        if (spinningRight) camera.a.b -= rotateStep;

        if (WorldUtils.isInProgress) {
           DebugLog.getInstance().appendLine("camera position X:").append(camera.a.a)
                   .append(" Y: ").append(camera.a.b).append(" Z: ").append(camera.a.c);
        }
		camera.a();
	}

	/**
	 * Rotates the camera around its up vector, like you would do when looking
	 * left or right.
	 *
	 * @param angle the angle in degrees to rotate the camera
	 */
	protected void yawCamera(m camera, float angle) {
		yawAround(camera, camera.a, angle);
	}

	/**
	 * Rotates the camera around its up vector and the given point, like you
	 * would do when looking left or right around an object.
	 *
	 * @param point the point to rotate around
	 * @param angle the angle in degrees to rotate the camera
	 */
	protected void yawAround(m camera, ae point, float angle) {
		camera.a(point, ae.e, angle);
	}

	@Override
	public boolean a(float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean a(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean a(float x, float y, int pointer) {
		return false;
	}

	@Override
	public boolean a(float x, float y, int pointer, int button) {
		// A new touch resets the pinch baseline so the next pinch starts from zero.
		lastPinchDistance = 0;
		return false;
	}

	protected boolean dollyScaled(float factor, boolean clampMinMax) {
		return dolly(factor * panSpeed, clampMinMax);
	}

	/**
	 * Update {@link #callback} on back key
	 */
	@Override
	public boolean a(int keycode) {
		if (callback != null) {
			if (keycode == 4)
				callback.onKeyBack();
		}
		if (WorldUtils.isInProgress) {
            handleKey(keycode);
        }
		return false;
	}

	@Override
	public boolean a(int screenX, int screenY, int pointer) {
        // Screen deltas are negated and scaled by 0.25; only the larger axis is applied, so a drag
        // either yaws or pitches, never both.
        float deltaX = -h.d.b(pointer) * INPUT_SCALE;
        float deltaY = -h.d.d(pointer) * INPUT_SCALE;

		if (Math.abs(deltaX) > Math.abs(deltaY))
			yawBy(deltaX);
		else
			pitchBy(deltaY);
		return super.a(screenX, screenY, pointer);
	}

	@Override
	public boolean a(ad initialFirstPointer,
			ad initialSecondPointer, ad firstPointer, ad secondPointer) {
		return false;
	}

    protected ae strafeRight(float deltaTime) {
        // The direction crossed with ae.e is written into X and Z swapped, with Z negated.
        tmpVec.a(camera.b).i(ae.e).k();
        tmpVec.j(deltaTime * moveStep);
        camera.a.a += tmpVec.c;
        camera.a.c -= tmpVec.a;
        return tmpVec;
    }

    public void stopRotate() {
        rotatingLeft = false;
    }

    /**
	 * Rotates the camera around its right vector, like you would do when
	 * looking up and down.
	 *
	 * @param angle the angle in degrees to rotate the camera
	 */
	protected void pitchCamera(m camera, float angle) {
		pitchAround(camera, camera.a, angle);
	}

	/**
	 * Rotates the camera around its right vector and the given point, like you
	 * would do when looking up and down around an object.
	 *
	 * @param point the point to rotate around
	 * @param angle the angle in degrees to rotate the camera
	 */
	protected void pitchAround(m camera, ae point, float angle) {

        float dirY = angle / 360.0f;
        // Predicts the direction Y component after the rotation; example: angle 36 adds 0.1.
        dirY += camera.b.b;
		// Rotation is refused once the direction Y would reach plus or minus 1, which keeps the
		// camera from flipping over the vertical.
		if (dirY > -1.0f && dirY < 1.0f) {

			// rotate around the right axis
			tmpVec.a(camera.b).i(camera.c).k();
			camera.a(point, tmpVec, angle);
		} else {
			if (camera.b.b < 0.0f) {
				camera.b.b = -1.0f;
			} else {
				camera.b.b = 1.0f;
			}
		}
	}

	protected void pinchZoom(ad initial1, ad initial2,
			ad current1, ad current2) {

		final float initialDistance = initial1.f(initial2);
		final float distance = current1.f(current2);
		final float newDistance = distance - initialDistance;

		// Only the change since the previous pinch event is applied, so the zoom stays
		// incremental.
		final float scale = newDistance - lastPinchDistance;
		lastPinchDistance = newDistance;

		final float w = h.b.d();
		final float height = h.b.e();
		// Divides by the larger screen side so the zoom amount does not depend on the screen size.
		dollyScaled(scale / (w > height ? w : height), true);
	}

	@Override
	public boolean b(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean b(float x, float y, int pointer, int button) {
		return false;
	}

	/**
	 * Moves the camera closer to or farther away from the target.
	 * <p>
	 * N.B.: The move is performed along the look direction.
	 *
	 * @param distance The distance to move the camera. Positive values move it closer to the
	 *                 target and negative values move it farther away
	 * @param clampMinMax If true, don't allow to the camera position not lower than
	 *                    {@value #MIN_HEIGHT} and greater than {@value #MAX_HEIGHT}
	 * @return always true
	 */
	public boolean dolly(float distance, boolean clampMinMax) {
		// Moves along the look direction; the direction's length scales the step.
		camera.b(tmpVec2.a(camera.b).j(distance));
		if (clampMinMax) {
			// Clamping sets the height one unit inside the limit, so a later check does not fire
			// again at the exact bound.
			if (camera.a.b >= MAX_HEIGHT)
				camera.a.b = MAX_HEIGHT - 1;
			if (camera.a.b <= MIN_HEIGHT)
				camera.a.b = MIN_HEIGHT + 1;
		}

		return true;
	}

    protected ae moveBack(float deltaTime) {
        tmpVec.a(camera.b).i(camera.c).k();
        tmpVec.j(-deltaTime * moveStep);
        camera.a.a += tmpVec.a;
        camera.a.c += tmpVec.c;
        return tmpVec;
    }

    public void stopMoveForward() {
        movingForward = false;
    }

    protected void panByDelta(float deltaX, float deltaY) {
		tmpVec.a(camera.b).i(camera.c).k();
		tmpVec.j(-deltaX);
		camera.a.b(tmpVec);

		// Panning up/down
		tmpVec.a(camera.c).k();
		tmpVec.j(deltaY);
		camera.a.a += tmpVec.a;
		camera.a.c += tmpVec.c;
	}

	@Override
	public boolean c(float x, float y, int pointer, int button) {
		return false;
	}

    protected ae moveForward(float deltaTime) {
        tmpVec.a(camera.b).i(camera.c).k();
        tmpVec.j(deltaTime * moveStep);
        camera.a.a += tmpVec.a;
        camera.a.c += tmpVec.c;
        return tmpVec;
    }

    public void stopMoveRight() {
        movingRight = false;
    }

    public void startMoveForward(int step) {
        setMoveStep(step);
        rotatingLeft = true;
    }

    protected ae strafeLeft(float deltaTime) {
        tmpVec.a(camera.b).i(ae.e).k();
        tmpVec.j(-deltaTime * moveStep);
        camera.a.a += tmpVec.c;
        camera.a.c -= tmpVec.a;
        return tmpVec;
    }

    public void stopMoveBack() {
        movingBack = false;
    }

    public void startMoveBack(int step) {
        setMoveStep(step);
        movingForward = true;
    }

    /**
	 * Applies the fling velocity, slowing it down on every call, and moves
	 * the camera position accordingly.
	 */
	protected void applyVelocity() {
		if (hasVelocity) {
			// Velocity decays by 2% per call; at 60 calls per second about 70% is left after one
			// second.
			velocityX *= 0.98f;
			velocityY *= 0.98f;
			tmpVec.a(camera.b).i(camera.c).k();
			tmpVec.j(-velocityX * h.b.i());
			camera.a.b(tmpVec);

			// Panning up/down
			tmpVec.a(camera.c).k();
			tmpVec.j(velocityY * h.b.i());
			camera.a.a += tmpVec.a;
			camera.a.c += tmpVec.c;

			// Tiny velocities are set to zero, but hasVelocity stays true until a new touch or key
			// movement clears it.
			if (Math.abs(velocityX) < 0.01f) velocityX = 0;
			if (Math.abs(velocityY) < 0.01f) velocityY = 0;
		}
	}

	protected void yawBy(float deltaX) {
		yawCamera(camera, deltaX);
	}


	public void startMoveRight(int step) {
		setMoveStep(step);
		movingRight = true;
	}

	protected void pitchBy(float deltaY) {
		pitchCamera(camera, deltaY);
	}

    public void startMoveLeft(int step) {
        setMoveStep(step);
        movingBack = true;
    }

	

	public interface CameraCallback {
		void onKeyBack();
	}


    public void stopSpinRight() {
        spinningRight = false;
    }

    public void startSpinLeft(int step) {
        setRotateStep(step);
        spinningLeft = true;
    }

    public void startSpinRight(int step) {
        setRotateStep(step);
        spinningRight = true;
    }

    public void stopSpinLeft() {
        spinningLeft = false;
    }
}
