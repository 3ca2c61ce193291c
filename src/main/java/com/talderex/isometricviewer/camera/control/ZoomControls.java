/*
 * Adds world preparation and a stop for all zoom to the key controls.
 */
package com.talderex.isometricviewer.camera.control;

public interface ZoomControls extends KeyControls {

	void prepareWorld();
	void stopZoomAll();

}
