/*
 * Declares yaw rotation, panning, stopping, and reading the current yaw; DragPanInput and
 * KeyboardPanInput drive it.
 */
package com.talderex.isometricviewer.camera;

public interface CameraMover {

	void rotateYaw(float angle);
	void panCamera(float distance);
	void stopMoving();

	float getCameraYaw();

}
