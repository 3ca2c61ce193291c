package com.talderex.isometricviewer;

import static com.talderex.isometricviewer.WorldUtils.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Blocks of 32 units and regions (chunks of 16 blocks) of 512, on both sides of zero. */
public class WorldUtilsTest {

    @Test
    public void snappingFollowsTheSideOfZero() {
        // A corner snaps to the chunk edge away from zero, so the tapped chunk is inside it.
        float[][] snap = {{0, 0}, {0.5f, 32}, {32, 32}, {33, 64}, {-0.5f, -32}, {-32, -32}, {-33, -64}};
        for (float[] c : snap) assertEquals(c[1], snapToChunkBoundary(c[0]), 0);
        assertEquals(32, floorToChunk(63));
        assertEquals(-32, floorToChunk(-1));
        assertEquals(71, toBlockCoord(2272));
    }

    @Test
    public void regionsAndTheirChunksCountFromTheLowEnd() {
        float[][] region = {{0, 0, 0}, {511, 0, 15}, {512, 1, 0}, {-1, -1, 15}, {-33, -1, 14}, {-512, -1, 0}, {-513, -2, 15}};
        for (float[] c : region) {
            assertEquals(c[0] + "", (int) c[1], toRegionCoord(c[0]));
            assertEquals(c[0] + "", (int) c[2], localChunkIndex(c[0]));
        }
    }
}
