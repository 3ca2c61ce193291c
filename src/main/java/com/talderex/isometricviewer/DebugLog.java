/*
 * A single shared text buffer for per-frame debug output, created on first use and active only if
 * WorldUtils.isInProgress was true when it was built. Each append checks the flag again and
 * returns the same instance, so calls can be chained. Callers append during a frame, read
 * getBuilder to draw the text, and then clear it.
 */
package com.talderex.isometricviewer;

public class DebugLog {

    private StringBuilder builder;

    /**
     * The builder is created only when the flag is set here, so getBuilder returns null when
     * debugging is off.
     */
    private DebugLog() {
        if (WorldUtils.isInProgress)
            builder = new StringBuilder();
    }

    public static DebugLog getInstance() {
        return InstanceHolder.instance;
    }

    public DebugLog appendFloat(float num) {
        // The cast drops the fraction toward zero, so 12.9f is written as 12.
        if (WorldUtils.isInProgress)
            builder.append((int) num);
        return this;
    }

    public DebugLog appendInt(int num) {
        if (WorldUtils.isInProgress)
            builder.append(num);
        return this;
    }

    public DebugLog appendLong(long num) {
        if (WorldUtils.isInProgress)
            builder.append(num);
        return this;
    }

    public DebugLog appendText(String text) {
        if (WorldUtils.isInProgress)
            builder.append(text);
        return this;
    }

    public DebugLog appendLine(String text) {
        if (WorldUtils.isInProgress)
            builder.append("\n").append(text);
        return this;
    }

    public StringBuilder getBuilder() {
        return builder;
    }

    public void clear() {
        if (WorldUtils.isInProgress)
            builder.delete(0, builder.length());
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance and its flag
     * check are created then.
     */
    private static class InstanceHolder {
        final static DebugLog instance = new DebugLog();
    }
}
