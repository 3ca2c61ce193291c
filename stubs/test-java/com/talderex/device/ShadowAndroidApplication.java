package com.talderex.device;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the device under libGDX's Android backend (AndroidApplication), which needs EGL
 * and a GPU that the host has not. initialize runs the listener on libGDX's headless backend with
 * the GL20, screen and input stand-ins, the activity's files and shared preferences; create and
 * resize run at once, and a test steps each frame with {@link #frame()} on its own thread (here
 * both the GL and the UI thread). onResume and onPause run the Activity's own and resume, pause
 * or (when finishing) dispose the listener, as the backend does.
 */
@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {

    private static Device device;

    private Device application;
    private boolean resumedBefore;

    @Implementation
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // The config is ignored here, while the Android backend reads it to set up the GL surface
        // and input.
        application = new Device(listener, realActivity);
        device = application;
        // On a device, create and resize run later on the GL thread once the surface exists, but
        // here they run inside initialize.
        listener.create();
        listener.resize(GraphicsStandIn.WIDTH, GraphicsStandIn.HEIGHT);
    }

    @Implementation
    protected void onResume() {
        reflector(ActivityReflector.class, realActivity).onResume();
        if (application != null && resumedBefore) {
            application.getApplicationListener().resume();
        }
        resumedBefore = true;
    }

    @Implementation
    protected void onPause() {
        reflector(ActivityReflector.class, realActivity).onPause();
        if (application != null) {
            application.getApplicationListener().pause();
            if (realActivity.isFinishing()) {
                application.getApplicationListener().dispose();
                application = null;
            }
        }
    }

    /**
     * Runs one frame of the last initialized application: the tasks waiting on the main (UI)
     * looper, the runnables posted to the application, then render.
     */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        device.frame();
    }

    /** The input of the last initialized application, holding the processor the game set. */
    public static InputStandIn input() {
        return device.inputStandIn;
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onResume();

        @Direct
        void onPause();
    }

    /** The headless application, with no loop thread of its application. */
    static class Device extends HeadlessApplication {

        private final Activity activity;
        private final GraphicsStandIn graphicsStandIn;
        private final InputStandIn inputStandIn = new InputStandIn();
        private final Files androidFiles;

        Device(ApplicationListener listener, Activity activity) {
            super(listener);
            this.activity = activity;
            GL20 gl = GLStandIn.create();
            graphicsStandIn = new GraphicsStandIn(gl);
            Gdx.graphics = graphicsStandIn;
            Gdx.input = inputStandIn;
            androidFiles = new DefaultAndroidFiles(activity.getAssets(), activity, true);
            Gdx.files = androidFiles;
            Gdx.gl = gl;
            Gdx.gl20 = gl;
        }

        /** The frames are run by frame() on the calling thread. */
        @Override
        protected void mainLoop() {
        }

        void frame() {
            executeRunnables();
            graphicsStandIn.incrementFrameId();
            listener.render();
            graphicsStandIn.updateTime();
        }

        @Override
        public Graphics getGraphics() {
            return graphicsStandIn;
        }

        @Override
        public Files getFiles() {
            return androidFiles;
        }

        @Override
        public Input getInput() {
            return inputStandIn;
        }

        @Override
        public ApplicationType getType() {
            return ApplicationType.Android;
        }

        @Override
        public Preferences getPreferences(String name) {
            return new AndroidPreferences(activity.getSharedPreferences(name, Context.MODE_PRIVATE));
        }

        @Override
        public void exit() {
            new Handler(Looper.getMainLooper()).post(activity::finish);
        }
    }
}
