/*
 * Adds left and right view motion at a speed, view stop calls, and world preparation to the key
 * controls.
 */
package com.talderex.isometricviewer.camera.control;

public interface ViewControls extends KeyControls {

	void startViewLeft(int speed);
	void startViewRight(int speed);

	void stopViewLeft();
	void stopViewDown();
	void stopViewUp();
	void stopViewAll();

	void prepareWorld();

}
