package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.DebugLog;
import com.talderex.isometricviewer.WorldUtils;

/**
 * Base gesture and key handler that moves a camera; subclasses override the gesture callbacks they
 * use.
 */
public class CameraController extends InputAdapter implements GestureListener {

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
	 * Shared by all instances and reused as scratch; the Vector3 returned by the move methods is this
	 * vector, so read it before the next move call.
	 */
	protected final static Vector3 tmpVec = new Vector3();

	protected PerspectiveCamera camera;
	protected float velocityX;
	protected float velocityY;

	protected boolean hasVelocity = false;
	private final Vector3 tmpVec2 = new Vector3();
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

	public CameraController(PerspectiveCamera camera, CameraCallback callback) {
		this.camera = camera;
		if (callback != null) {
			this.callback = callback;
			// The boolean passed to Gdx.input.setCatchBackKey follows whether a callback was given, so the back key is
			// only routed when one exists.
			Gdx.input.setCatchBackKey(true);
		} else {
			Gdx.input.setCatchBackKey(false);
		}
	}


	public CameraController(PerspectiveCamera camera) {
		this.camera = camera;
		Gdx.input.setCatchBackKey(false);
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

	protected float getYawAngle(PerspectiveCamera camera) {
		// Converts the direction vector components to degrees and shifts the result by 180.
		return -(float) Math.atan2(camera.direction.x, camera.direction.z) * MathUtils.radiansToDegrees + 180f;
	}


	@Override
	public void pinchStop() {
	}


	/**
	 * Fling velocity is applied first, then key movement and spin, and camera.update() runs last so
	 * that every change this frame is included.
	 */
	public void update(float deltaTime) {
		applyVelocity();
		if (movingForward) strafeRight(deltaTime);
		if (rotatingLeft) moveBack(deltaTime);
		if (movingRight) moveForward(deltaTime);
		if (movingBack) strafeLeft(deltaTime);
        if (spinningLeft) camera.position.y += rotateStep;
        if (spinningRight) camera.position.y -= rotateStep;

        if (WorldUtils.isInProgress) {
           DebugLog.getInstance().appendLine("camera position X:").appendFloat(camera.position.x)
                   .appendText(" Y: ").appendFloat(camera.position.y).appendText(" Z: ").appendFloat(camera.position.z);
        }
		camera.update();
	}

	/**
	 * Rotates the camera around its up vector, like you would do when looking
	 * left or right.
	 *
	 * @param angle the angle in degrees to rotate the camera
	 */
	protected void yawCamera(PerspectiveCamera camera, float angle) {
		yawAround(camera, camera.position, angle);
	}

	/**
	 * Rotates the camera around its up vector and the given point, like you
	 * would do when looking left or right around an object.
	 *
	 * @param point the point to rotate around
	 * @param angle the angle in degrees to rotate the camera
	 */
	protected void yawAround(PerspectiveCamera camera, Vector3 point, float angle) {
		camera.rotateAround(point, Vector3.Y, angle);
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean fling(float x, float y, int button) {
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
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
	public boolean keyDown(int keycode) {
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
	public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Screen deltas are negated and scaled by 0.25; only the larger axis is applied, so a drag
        // either yaws or pitches, never both.
        float deltaX = -Gdx.input.getDeltaX(pointer) * INPUT_SCALE;
        float deltaY = -Gdx.input.getDeltaY(pointer) * INPUT_SCALE;

		if (Math.abs(deltaX) > Math.abs(deltaY))
			yawBy(deltaX);
		else
			pitchBy(deltaY);
		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer,
			Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		return false;
	}

    protected Vector3 strafeRight(float deltaTime) {
        // The direction crossed with Vector3.Y is written into X and Z swapped, with Z negated.
        tmpVec.set(camera.direction).crs(Vector3.Y).nor();
        tmpVec.scl(deltaTime * moveStep);
        camera.position.x += tmpVec.z;
        camera.position.z -= tmpVec.x;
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
	protected void pitchCamera(PerspectiveCamera camera, float angle) {
		pitchAround(camera, camera.position, angle);
	}

	/**
	 * Rotates the camera around its right vector and the given point, like you
	 * would do when looking up and down around an object.
	 *
	 * @param point the point to rotate around
	 * @param angle the angle in degrees to rotate the camera
	 */
	protected void pitchAround(PerspectiveCamera camera, Vector3 point, float angle) {

        float dirY = angle / 90.0f;
        // Predicts the pitch after the rotation as a share of 90 degrees; example: angle 36 adds 0.4.
        dirY += (float) Math.toDegrees(Math.asin(camera.direction.y)) / 90.0f;
		// Rotation is refused once the pitch would reach plus or minus 90 degrees, which keeps the
		// camera from flipping over the vertical.
		if (dirY > -1.0f && dirY < 1.0f) {

			// rotate around the right axis
			tmpVec.set(camera.direction).crs(camera.up).nor();
			camera.rotateAround(point, tmpVec, angle);
		} else {
			if (camera.direction.y < 0.0f) {
				camera.direction.y = -1.0f;
			} else {
				camera.direction.y = 1.0f;
			}
			camera.direction.nor();
		}
	}

	protected void pinchZoom(Vector2 initial1, Vector2 initial2,
			Vector2 current1, Vector2 current2) {

		final float initialDistance = initial1.dst(initial2);
		final float distance = current1.dst(current2);
		final float newDistance = distance - initialDistance;

		// Only the change since the previous pinch event is applied, so the zoom stays
		// incremental.
		final float scale = newDistance - lastPinchDistance;
		lastPinchDistance = newDistance;

		final float w = Gdx.graphics.getWidth();
		final float height = Gdx.graphics.getHeight();
		// Divides by the larger screen side so the zoom amount does not depend on the screen size.
		dollyScaled(scale / (w > height ? w : height), true);
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int pointer, int button) {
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
		camera.translate(tmpVec2.set(camera.direction).scl(distance));
		if (clampMinMax) {
			// Clamping sets the height one unit inside the limit, so a later check does not fire
			// again at the exact bound.
			if (camera.position.y >= MAX_HEIGHT)
				camera.position.y = MAX_HEIGHT - 1;
			if (camera.position.y <= MIN_HEIGHT)
				camera.position.y = MIN_HEIGHT + 1;
		}

		return true;
	}

    protected Vector3 moveBack(float deltaTime) {
        tmpVec.set(camera.direction).crs(camera.up).nor();
        tmpVec.scl(-deltaTime * moveStep);
        camera.position.x += tmpVec.x;
        camera.position.z += tmpVec.z;
        return tmpVec;
    }

    public void stopMoveForward() {
        movingForward = false;
    }

    protected void panByDelta(float deltaX, float deltaY) {
		tmpVec.set(camera.direction).crs(camera.up).nor();
		tmpVec.scl(-deltaX);
		camera.position.add(tmpVec);

		// Panning up/down
		tmpVec.set(camera.up).nor();
		tmpVec.scl(deltaY);
		camera.position.x += tmpVec.x;
		camera.position.z += tmpVec.z;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

    protected Vector3 moveForward(float deltaTime) {
        tmpVec.set(camera.direction).crs(camera.up).nor();
        tmpVec.scl(deltaTime * moveStep);
        camera.position.x += tmpVec.x;
        camera.position.z += tmpVec.z;
        return tmpVec;
    }

    public void stopMoveRight() {
        movingRight = false;
    }

    public void startMoveForward(int step) {
        setMoveStep(step);
        rotatingLeft = true;
    }

    protected Vector3 strafeLeft(float deltaTime) {
        tmpVec.set(camera.direction).crs(Vector3.Y).nor();
        tmpVec.scl(-deltaTime * moveStep);
        camera.position.x += tmpVec.z;
        camera.position.z -= tmpVec.x;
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
			tmpVec.set(camera.direction).crs(camera.up).nor();
			tmpVec.scl(-velocityX * Gdx.graphics.getDeltaTime());
			camera.position.add(tmpVec);

			// Panning up/down
			tmpVec.set(camera.up).nor();
			tmpVec.scl(velocityY * Gdx.graphics.getDeltaTime());
			camera.position.x += tmpVec.x;
			camera.position.z += tmpVec.z;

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
