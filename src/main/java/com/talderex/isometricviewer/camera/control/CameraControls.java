/*
 * Adds world preparation, spin stops, render-radius adjustment and several stop calls to the key
 * controls.
 */
package com.talderex.isometricviewer.camera.control;

public interface CameraControls extends KeyControls {

	void prepareWorld();

    void stopSpinLeft();

    void stopSpinRight();

    void adjustRenderRadius();

	void stopSpin();


	void stopCameraAll();

	void stopTiltDown();
	void stopMoveUp();
	void stopMoveLeft();

}
