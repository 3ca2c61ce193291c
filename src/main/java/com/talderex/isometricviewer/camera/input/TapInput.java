/*
 * Sends each tap position to the DragListener's onDrag and each long press to onDragEnd. The
 * one-argument base constructor turns back-key catching off.
 */
package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talderex.isometricviewer.camera.DragListener;

public class TapInput extends CameraController {

    private DragListener dragListener;

    public TapInput(PerspectiveCamera camera, DragListener dragListener) {
        super(camera);
        this.dragListener = dragListener;
    }

    @Override
    public boolean longPress(float x, float y) {
        dragListener.onDragEnd();
        return true;
    }

    @Override
    public boolean tap(float x, float y, int pointer, int button) {
        dragListener.onDrag(x, y);
        return super.tap(x, y, pointer, button);
    }
}
