package com.talderex.isometricviewer.camera.input;

import com.badlogic.gdx.graphics.m;
import com.talderex.isometricviewer.camera.DragListener;

/**
 * Forwards taps and flings to the drag listener, with no camera movement of its own.
 */
public class TapInput extends CameraController {

    private DragListener dragListener;

    public TapInput(m camera, DragListener dragListener) {
        super(camera);
        this.dragListener = dragListener;
    }

    @Override
    public boolean a(float velocityX, float velocityY) {
        dragListener.onDragEnd();
        return true;
    }

    @Override
    public boolean b(float x, float y, int pointer, int button) {
        dragListener.onDrag(x, y);
        return super.b(x, y, pointer, button);
    }
}
