/*
 * Poolable native byte buffer with a float view, paired with a map from copied Point keys to
 * Points that hold a y value twice. reset zeroes the bytes and rewinds both views so a pool can
 * reuse the object; release frees the native memory for good.
 */
package com.talderex.isometricviewer.Utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class VertexBuffer implements Pool.Poolable {

    private ByteBuffer byteBuffer;
    private FloatBuffer floatBuffer;
    private int capacity;
    private HashMap<Point, Point> positions = new HashMap<>();

    /**
     * Mode 1 and mode 0 pick fixed byte capacities, and any other mode throws; for example,
     * 1555200 bytes hold 388800 floats.
     */
    public VertexBuffer(int mode) {

        // buffer size in bytes depends on the dimension
        if (mode == 1)
            capacity = 1555200;
        else if (mode == 0)
            capacity = 1296000;
        else
            throw new GdxRuntimeException("Wrong dimension!");

        byteBuffer = BufferUtils.newUnsafeByteBuffer(capacity);
        // The float view shares the byte buffer's memory but keeps its own position, which is why
        // reset rewinds both.
        floatBuffer = byteBuffer.asFloatBuffer();
    }

    public FloatBuffer getFloatBuffer() {
        return floatBuffer;
    }

    /**
     * The position is counted in floats, not bytes.
     */
    public void setPosition(int position) {
        ((Buffer) floatBuffer).position(position);
    }

    public void putEntry(Point coordinates, int y) {
        // The key is copied so that a shared Point, such as one from Point.at, is never stored. y
        // goes into both halves of the value, so updateY can change the second half while the
        // first keeps the original.
        positions.put(new Point(coordinates.x, coordinates.y), new Point(y, y));
    }

    public HashMap<Point, Point> getPositions() {
        return positions;
    }

    /**
     * The point must have been added with putEntry, because get returns null for an unknown key.
     */
    public void updateY(Point point, int y) {
        positions.get(point).setY(y);
    }

    /**
     * After release, the buffer fields are null, so any further use, including reset,
     * throws.
     */
    public void release() {
        try {
            BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
            byteBuffer = null;
            floatBuffer = null;
        } catch (IllegalArgumentException e) {
            Gdx.app.error("tester", "dispose tempBuf: " + e.getMessage());
        }

        positions.clear();
    }

    @Override
    public void reset() {
        // All capacity bytes are zeroed before the positions are rewound, so a pooled buffer
        // starts empty.
        BufferUtils.clear(byteBuffer, capacity);

        ((Buffer) floatBuffer).position(0);
        ((Buffer) byteBuffer).position(0);

        positions.clear();
    }
}
