/*
 * Declares starting right, forward and left movement, zoom and upward pan at a step or speed, plus
 * the matching stop calls.
 */
package com.talderex.isometricviewer.camera.control;

public interface KeyControls {

	void startMoveRight(int step);
	void startMoveForward(int step);
	void startMoveLeft(int step);
	
	void stopMoveForward();
	void stopMoveRight();
	void stopRotate();

	void stopAll();

	void startZoomIn(int speed);
	void startZoomOut(int speed);
	void startPanUp(int speed);

	void stopPan();
	void stopZoom();

}
