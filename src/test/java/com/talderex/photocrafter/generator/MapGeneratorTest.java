/*
 * Tests the conversion from image to block array. png writes the fixtures and is shared with the
 * other tests; run initialises ResourceManager, starts a MapGenerator on a fixture and waits until
 * the Run listener sees error or finishCreating. By the asserts, each chunk's array is 65536 block
 * ids followed by 32768 bytes of damage nibbles. An id sits at column*4096 + (255 - row), and its
 * damage nibble is in byte 65536 + index/2, the high nibble for odd indexes.
 */
package com.talderex.photocrafter.generator;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talderex.photocrafter.Model.ResourceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapGeneratorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a PNG of w x h pixels (ARGB, row by row) to f. */
    public static File png(File f, int w, int h, int... argb) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static class Run implements MapGenerator.Listener {
        /**
         * Released by both error and finishCreating, so run waits the same way whether the
         * conversion fails or succeeds.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int max, chunks, bottom;
        byte[] blocks;

        public void setProgress(int x) {}
        public void startCreating(int m) { max = m; }
        public void error() { done.countDown(); }
        /**
         * Keeps the block array, chunk count and lowest height index the generator reports.
         */
        public void finishCreating(byte[] r, int c, int b) { blocks = r; chunks = c; bottom = b; done.countDown(); }
    }

    Run run(int w, int h, int maxW, int maxH, int... argb) throws Exception {
        ResourceManager.getInstance().init(RuntimeEnvironment.getApplication().getAssets());
        Run r = new Run();
        new MapGenerator(r).start(maxW, maxH, png(tmp.newFile(), w, h, argb).getPath(), tmp.newFile().getPath());
        // A 20-second limit; a failed conversion releases the latch with blocks still null, which
        // the next assert reports.
        assertTrue(r.done.await(20, TimeUnit.SECONDS));
        assertNotNull("conversion failed", r.blocks);
        return r;
    }

    @Test
    public void averageColorRoundsDownAndMarksOnlyFullyTransparentSquares() {
        Bitmap b = Bitmap.createBitmap(new int[]{
                0xff000000, 0xffffffff, 0x00000000, 0x00000000,
                0xffffffff, 0xff0000fe, 0x00000000, 0x01102030}, 4, 2, Bitmap.Config.ARGB_8888);
        // Averages round down per channel: blue is (0+255+255+254)/4 = 191, and red and green are
        // 510/4 = 127.
        assertEquals(Color.rgb(127, 127, 191), MapGenerator.averageColor(b, 0, 0, 2));
        // A 1x1 square holding one fully transparent pixel gives the transparent marker.
        assertEquals(MapGenerator.TRANSPARENT_COLOR, MapGenerator.averageColor(b, 2, 0, 1));
        // One pixel with alpha 1 stops the marking. Alpha is ignored in the average and all four
        // pixels still count, so 0x10/4 = 4, 0x20/4 = 8 and 0x30/4 = 12.
        assertEquals(Color.rgb(4, 8, 12), MapGenerator.averageColor(b, 2, 0, 2));
    }

    @Test
    public void eachBlockIsTheNearestBlockColourToItsAverage() throws Exception {
        int k = 0xff000000, w = 0xffffffff, red = 0xffa02722, clear = 0;
        // three 2x2 tiles: black/white (averages to grey), red wool's colour, fully transparent
        Run r = run(6, 2, 3, 1, k, w, red, red, clear, clear, w, k, red, red, clear, clear);
        assertEquals(1, r.blocks[255]);                 // grey -> stone, not black or white wool
        assertEquals(35, r.blocks[4096 + 255]);         // red -> red wool (35-14)
        // Red wool's damage 14 goes in the high nibble for index 4096+255, with nothing in the low
        // nibble.
        assertEquals((byte) 0xE0, r.blocks[65536 + 2048 + 127]);
        assertEquals(0, r.blocks[8192 + 255]);          // transparent -> the transparent block (air)
    }

    @Test
    public void scaleFactorIsTheLargerRoundedUpRatio() throws Exception {
        int[] px = new int[19 * 10];
        Arrays.fill(px, 0xffa02722);
        Run r = run(19, 10, 3, 3, px); // max(ceil(19/3), ceil(10/3)) = 7 -> 2x1 blocks
        // Two blocks, since 19/7 and 10/7 round down to 2 and 1.
        assertEquals(2, r.max);
        assertEquals(1, r.chunks);
        // Both blocks fit in one chunk, so the array is exactly one chunk long and the single row
        // sits at height 255.
        assertEquals(98304, r.blocks.length);
        assertEquals(255, r.bottom);
    }

    @Test
    public void blockArrayHoldsColumnsOfChunksWithDamageNibbles() throws Exception {
        int grass = 0xff5f9f35;
        int[] px = new int[34];
        Arrays.fill(px, grass);
        px[0] = 0xffa02722;  // row 0: red wool 35-14
        px[16] = 0xfff6d03d; // row 0, column 16: gold block 41, in the second chunk
        px[17] = 0xfff07613; // row 1: orange wool 35-1
        px[18] = 0xff792aac; // row 1, column 1: purple wool 35-10
        // Size limits of 150 leave the 17x2 image at one block per pixel, so column 16 spills into
        // a second chunk.
        Run r = run(17, 2, 150, 150, px);
        assertEquals(2, r.chunks);
        assertEquals(2 * 98304, r.blocks.length);
        assertEquals(254, r.bottom); // the lowest height index used
        assertEquals(35, r.blocks[255]);
        assertEquals(35, r.blocks[254]);
        assertEquals((byte) 0xE1, r.blocks[65536 + 127]);        // 255: high nibble 14, 254: low nibble 1
        // Grass has id 2 and damage 0.
        assertEquals(2, r.blocks[4096 + 255]);
        assertEquals(35, r.blocks[4096 + 254]);
        // Column 1's nibble byte: grass at 255 adds 0 in the high nibble, and purple wool's 10
        // sits in the low one.
        assertEquals(0x0A, r.blocks[65536 + 2048 + 127]);
        // The second chunk starts at 98304, and its column 0 is image column 16.
        assertEquals(41, r.blocks[98304 + 255]);
        assertEquals(2, r.blocks[98304 + 254]);
        int used = 0;
        for (byte b : r.blocks) used += b != 0 ? 1 : 0;
        // 34 non-zero ids plus the two non-zero nibble bytes, 0xE1 and 0x0A.
        assertEquals(34 + 2, used);
    }
}
