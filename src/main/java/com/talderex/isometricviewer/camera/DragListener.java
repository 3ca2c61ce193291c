/*
 * Receives a screen position on drag and a signal when dragging ends.
 */
package com.talderex.isometricviewer.camera;

public interface DragListener {

	void onDrag(float screenX, float screenY);
	void onDragEnd();

}
