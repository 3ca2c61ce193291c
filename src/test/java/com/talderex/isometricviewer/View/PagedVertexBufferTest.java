package com.talderex.isometricviewer.View;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talderex.device.GLStandIn;
import com.talderex.isometricviewer.Utils.Point;

import org.junit.Test;

import java.nio.FloatBuffer;

/** Pages of one buffer: stored in turn, full, released and merged, then used again. */
public class PagedVertexBufferTest {

    @Test
    public void releasedPagesAreMergedAndUsedAgain() {
        GdxNativesLoader.load();
        Gdx.gl20 = GLStandIn.create();
        PagedVertexBuffer b = new PagedVertexBuffer(0); // 2D: 5 floats a vertex, 324000 floats
        FloatBuffer data = BufferUtils.newFloatBuffer(324000);
        for (int i = 0; i < 324000; i++) data.put(i, i);
        Point a = new Point(1, 1), c = new Point(2, 2), d = new Point(3, 3), e = new Point(4, 4);
        // Counts are in floats, not vertices. Here 60 + 60 + 323880 = 324000, which fills the
        // buffer, and 324000 / 5 gives the 64800 vertices.
        assertEquals(60, b.store(a, data, 60));
        assertEquals(60, b.store(new Point(1, 2), data, 60));
        assertEquals(323880, b.store(c, data, 400000)); // cut at the end
        assertFalse(b.hasPendingVertices());
        assertEquals(30, b.store(d, data, 30)); // full: nothing kept
        assertFalse(b.containsRange(d));
        assertEquals(64800, b.vertexCount);

        b.release(a);
        b.release(new Point(1, 2));
        // The release leaves the buffer pending again until the freed space is refilled.
        assertTrue(b.hasPendingVertices());
        assertEquals(1, b.pageCount());
        // The source is read from its position, so the stored values start at 1000.
        data.position(1000);
        assertEquals(100, b.store(d, data, 100)); // in the freed pages, merged into 0..120
        // Only 20 of the 50 fit, because 120 - 100 = 20 floats were left free.
        assertEquals(20, b.store(e, data, 50)); // the rest of them
        assertFalse(b.hasPendingVertices());
        assertEquals(1000, b.getBuffer().get(0), 0);
        assertEquals(1000, b.getBuffer().get(100), 0);
        // The second store also starts at 1000, so store does not move the source position: index
        // 100 holds 1000 and index 119 holds 1019.
        assertEquals(1019, b.getBuffer().get(119), 0);
        b.dispose();
    }
}
