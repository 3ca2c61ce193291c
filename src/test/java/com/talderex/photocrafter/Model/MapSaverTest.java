/*
 * Checks that MapSaver and ResourceManager agree on the colour tables. save writes two serialized
 * HashMaps keyed by ARGB colour to external storage: one gives each colour's tile path under
 * blocks, the other its Block. The path map must match the color_path.map bundled in assets.
 * ResourceManager is then initialised from the assets and must offer the same colours, blocks and
 * tiles.
 */
package com.talderex.photocrafter.Model;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MapSaverTest {

    @SuppressWarnings("unchecked")
    private static <T> HashMap<Integer, T> read(InputStream in) throws Exception {
        // Each map file holds one serialized HashMap; the cast to the caller's value type is
        // unchecked.
        try (ObjectInputStream o = new ObjectInputStream(in)) {
            return (HashMap<Integer, T>) o.readObject();
        }
    }

    @Test
    public void mapSaverWritesTheColourMapsResourceManagerReads() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        MapSaver.getInstance().save(assets);
        File dir = Environment.getExternalStorageDirectory();
        HashMap<Integer, String> paths = read(new FileInputStream(new File(dir, "color_path.map")));
        HashMap<Integer, Block> blocks = read(new FileInputStream(new File(dir, "color_block.map")));
        // One entry per tile asset, so every tile under blocks must have its own colour key.
        assertEquals(assets.list("blocks").length, paths.size());
        assertEquals("blocks/35-14.png", paths.get(0xffa02722));
        assertEquals(35, blocks.get(0xffa02722).id);
        assertEquals(14, blocks.get(0xffa02722).damage);
        // The transparent colour maps to tile 0 with block id 0.
        assertEquals("blocks/0.png", paths.get(ResourceManager.TRANSPARENT_COLOR));
        assertEquals(0, blocks.get(ResourceManager.TRANSPARENT_COLOR).id);
        assertEquals(paths, read(assets.open("color_path.map")));

        ResourceManager resources = ResourceManager.getInstance();
        resources.init(assets);
        assertEquals(paths.keySet(), resources.getAvailableColors());
        for (int colour : paths.keySet()) {
            assertEquals(blocks.get(colour).id, resources.getBlock(colour).id);
            assertEquals(blocks.get(colour).damage, resources.getBlock(colour).damage);
            Bitmap tile = BitmapFactory.decodeStream(assets.open(paths.get(colour)));
            // Only the centre pixel (8, 8) of each tile is compared with the bitmap
            // ResourceManager returns for that colour.
            assertEquals(tile.getPixel(8, 8), resources.getBitmapFromColor(colour).getPixel(8, 8));
        }
    }
}
