/*
 * Checks how decodeSampledBitmapFromPath shrinks large images, by writing blank PNGs of given
 * sizes and reading back the decoded side.
 */
package com.talderex.photocrafter.Model;

import static com.talderex.photocrafter.generator.MapGeneratorTest.png;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Bitmap decodeSampled(int w, int h) throws Exception {
        return ResourceManager.decodeSampledBitmapFromPath(png(tmp.newFile(), w, h, new int[w * h]).getPath(), new BitmapFactory.Options());
    }

    @Test
    public void sampleSizeDoublesUntilBothSidesAreBelow2048() throws Exception {
        // A 2048-wide image decodes at full width, while 4096 and 5000 come back at a quarter:
        // 1024 and 1250.
        assertEquals(2048, decodeSampled(2048, 1).getWidth());
        assertEquals(1024, decodeSampled(4096, 1).getWidth());
        assertEquals(1250, decodeSampled(1, 5000).getHeight());
    }
}
