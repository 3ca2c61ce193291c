/*
 * Wraps a native database handle. open stores the handle returned for the "db" subfolder of the
 * given directory, getPlayer reads player bytes through that handle, and close(long) passes a
 * handle to nativeClose.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

import com.badlogic.gdx.Gdx;
import com.talderex.isometricviewer.Utils.NativeResource;

import java.io.IOException;
import java.util.Arrays;

public class DB extends NativeResource {

    public void open(String directory, boolean create) throws IOException {
        // The caller passes the world folder: "worlds/a" opens "worlds/a/db/".
        handle = nativeOpen(directory + "/db/", create);
    }

    public byte[] getPlayer() {
        return nativeGetPlayerFromDB(handle, 0L);
    }

    @Override
    protected void close(long handle) {
        nativeClose(handle);
    }

    public static void logEntry(byte[] key, byte[] value) {
        Gdx.app.log("tester", "key: " + Arrays.toString(key) + " value: " + Arrays.toString(value));
    }

    private static native long nativeOpen(String directory, boolean create);

    private static native void nativeClose(long handle);

    private static native byte[] nativeGetPlayerFromDB(long handle, long chunk);
}
