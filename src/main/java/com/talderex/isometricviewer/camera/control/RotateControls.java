/*
 * Adds world preparation and rotation stop calls to the key controls.
 */
package com.talderex.isometricviewer.camera.control;

public interface RotateControls extends KeyControls {

	void prepareWorld();
	void stopRotateRight();
	void stopRotateAll();

}
