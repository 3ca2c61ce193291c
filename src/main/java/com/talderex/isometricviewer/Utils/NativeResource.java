package com.talderex.isometricviewer.Utils;

/**
 * Holds the handle of a native object; close hands it to the subclass's close(long).
 */
public abstract class NativeResource {
    protected long handle;

    public long getHandle() {
        return handle;
    }

    /**
     * close() leaves handle unchanged, so calling it twice passes the same handle to close(long)
     * twice.
     */
    public void close() {
        close(handle);
    }

    protected abstract void close(long handle);
}
