/*
 * Adds left and down panning, their stop calls, and world preparation to the key controls.
 */
package com.talderex.isometricviewer.camera.control;

public interface PanControls extends KeyControls {

	void startPanLeft(int speed);
	void startPanDown(int speed);

	void stopPanUp();
	void stopPanLeft();

	void prepareWorld();

}
