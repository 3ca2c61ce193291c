package com.talderex.isometricviewer;

import static com.talderex.isometricviewer.WorldUtils.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Blocks of 32 units and regions (chunks of 16 blocks) of 512, on both sides of zero. */
public class WorldUtilsTest {

    @Test
    public void snappingFollowsTheSideOfZero() {
        // A corner snaps to the chunk edge away from zero, so the tapped chunk is inside it.
        assertEquals(0, snapToChunkBoundary(0));
        // Away from zero: 0.5 goes up to 32, -0.5 goes down to -32, and 0 stays.
        assertEquals(32, snapToChunkBoundary(0.5f));
        assertEquals(-32, snapToChunkBoundary(-0.5f));
        // Flooring goes toward negative infinity, not toward zero: 63 gives 32 and -1 gives -32.
        assertEquals(32, floorToChunk(63));
        assertEquals(-32, floorToChunk(-1));
        // 2272 / 32 = 71.
        assertEquals(71, toBlockCoord(2272));
    }

    @Test
    public void regionsCountFromTheLowEnd() {
        // Pairs of a coordinate and its region; -1 falls in region -1, not 0.
        float[][] region = {{0, 0}, {511, 0}, {512, 1}, {-1, -1}, {-512, -1}, {-513, -2}};
        for (float[] c : region) assertEquals(c[0] + "", (int) c[1], toRegionCoord(c[0]));
    }
}
