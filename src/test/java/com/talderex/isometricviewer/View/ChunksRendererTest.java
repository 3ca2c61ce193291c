package com.talderex.isometricviewer.View;

import static com.talderex.isometricviewer.Screen.Editor.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The built chunks reach the drawn buffers whole and once, across a new mesh and a new buffer. */
@RunWith(RobolectricTestRunner.class)
public class ChunksRendererTest {

    @After
    public void tearDown() {
        end();
    }

    @Test
    public void meshesHandEveryChunkOverOnce() throws Exception {
        start(Mode.SELECTING);
        ChunksRenderer r = new ChunksRenderer(Assets.getInstance().getVertex2dShader(), Assets.getInstance().getFragment2dShader(),
                ChunksRenderer.MODE_2D, PlacingScreen.nativeCreateBuilding("", "", false, 0, 0, 0, 1, 1));
        // One quad of 30 floats a chunk: a mesh ends at 10794 chunks, a buffer holds 10800.
        int n = 10801;
        // n is one more than a buffer holds (324000 floats / 30 = 10800), so a second buffer is
        // needed, and the build also crosses the mesh end at 10794.
        for (int x = 0; x < n; x++) r.buildChunk(x, 0);
        Thread builder = new Thread(r::buildMeshesAsync); // a pool thread's part, as the screens run it
        builder.start();
        builder.join(1000);
        // Builder and frames hand the meshes over in turn, so a builder that finished by itself
        // would mean it skipped the wait.
        assertTrue("the builder waits while no frame has copied the meshes", builder.isAlive());
        until(() -> !builder.isAlive()); // the frames copy the meshes, then the builder goes on
        assertEquals(2, r.getBufferCount());
        int[] seen = new int[n];
        Array<PagedVertexBuffer> buffers = field(r, "chunkBuffers");
        for (PagedVertexBuffer b : buffers)
            for (int v = 0; v < b.vertexCount; v += 6) seen[(int) b.getBuffer().get(v * 5) / 512]++;
        // Exactly once: no chunk is dropped where a mesh ends, and none is doubled across the two
        // buffers.
        for (int x = 0; x < n; x++) assertEquals("chunk " + x, 1, seen[x]);
        r.dispose();
    }
}
