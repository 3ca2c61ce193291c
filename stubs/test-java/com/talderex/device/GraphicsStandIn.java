package com.talderex.device;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

/**
 * Stands in for the device's screen (libGDX's Android graphics): a 1280x720 screen drawn with
 * the GL20 stand-in; frame time and frames per second are counted as frames are stepped.
 */
public class GraphicsStandIn extends MockGraphics {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    private final GL20 gl;

    public GraphicsStandIn(GL20 gl) {
        this.gl = gl;
    }

    @Override
    public GL20 getGL20() {
        return gl;
    }

    @Override
    public int getWidth() {
        // This size is fixed here, while on Android it follows the surface view.
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getBackBufferWidth() {
        return WIDTH;
    }

    @Override
    public int getBackBufferHeight() {
        return HEIGHT;
    }
}
