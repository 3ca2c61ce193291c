package com.talderex.device;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

/**
 * Stands in for the touch screen and keys of the device (libGDX's Android input): it keeps the
 * processor the game sets, and a test sends touches, drags and keys through it. Each event reaches
 * the processor at once, with the deltas, touched pointers and event time the processor may ask
 * Gdx.input for. Coordinates are screen pixels, origin top left.
 */
public class InputStandIn extends MockInput {

    private static final int POINTERS = 20;

    private InputProcessor processor;
    private final int[] x = new int[POINTERS];
    private final int[] y = new int[POINTERS];
    private final int[] deltaX = new int[POINTERS];
    private final int[] deltaY = new int[POINTERS];
    private final boolean[] touched = new boolean[POINTERS];
    private long eventTime;

    public boolean touchDown(int screenX, int screenY, int pointer) {
        move(screenX, screenY, pointer);
        deltaX[pointer] = 0;
        deltaY[pointer] = 0;
        touched[pointer] = true;
        // The Android backend queues touches and passes them to the processor at the next frame,
        // but here the processor runs at once.
        return processor != null && processor.touchDown(screenX, screenY, pointer, Input.Buttons.LEFT);
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        move(screenX, screenY, pointer);
        return processor != null && processor.touchDragged(screenX, screenY, pointer);
    }

    public boolean touchUp(int screenX, int screenY, int pointer) {
        move(screenX, screenY, pointer);
        touched[pointer] = false;
        return processor != null && processor.touchUp(screenX, screenY, pointer, Input.Buttons.LEFT);
    }

    /** A touch down and up at one point. */
    public void tap(int screenX, int screenY) {
        touchDown(screenX, screenY, 0);
        touchUp(screenX, screenY, 0);
    }

    /** A touch from one point to another in the given number of drag steps. */
    public void drag(int fromX, int fromY, int toX, int toY, int steps) {
        touchDown(fromX, fromY, 0);
        for (int i = 1; i <= steps; i++) {
            touchDragged(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, 0);
        }
        touchUp(toX, toY, 0);
    }

    public boolean keyDown(int keycode) {
        eventTime = System.nanoTime();
        return processor != null && processor.keyDown(keycode);
    }

    private void move(int screenX, int screenY, int pointer) {
        eventTime = System.nanoTime();
        deltaX[pointer] = screenX - x[pointer];
        deltaY[pointer] = screenY - y[pointer];
        x[pointer] = screenX;
        y[pointer] = screenY;
    }

    @Override
    public void setInputProcessor(InputProcessor processor) {
        this.processor = processor;
    }

    @Override
    public int getDeltaX(int pointer) {
        return deltaX[pointer];
    }

    @Override
    public int getDeltaY(int pointer) {
        return deltaY[pointer];
    }

    @Override
    public boolean isTouched(int pointer) {
        return touched[pointer];
    }

    @Override
    public long getCurrentEventTime() {
        return eventTime;
    }
}
