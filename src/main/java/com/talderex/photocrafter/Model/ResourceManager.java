/*
 * Process-wide singleton that holds the block tile bitmaps and the colour lookup tables used when
 * converting an image. init must run first: it decodes every file in the blocks asset folder into
 * an LruCache keyed by asset path, then deserializes the colour-to-path and colour-to-Block maps
 * from the assets. Until then the getters return null or 0. getBitmapFromColor chains the two
 * lookups, colour to path to cached bitmap.
 */
package com.talderex.photocrafter.Model;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Set;

public class ResourceManager {

    private static class InstanceHolder {
        static final ResourceManager INSTANCE = new ResourceManager();
    }

    public static ResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final int TRANSPARENT_COLOR = 666;
    public static final String TRANSPARENT_BITMAP_NAME = "blocks/0.png";

    /**
     * Compares bytes, so an id stored as -97 matches; MapGenerator writes damage values only for
     * the seven listed ids.
     */
    public static boolean hasTextureVariants(byte id) {
        return (id == 1 || id == 5 || id == 12 || id == -97 || id == 17 || id == 35 || id == 43);
    }

    private HashMap<Integer, Block> color_blockMap;
    private HashMap<Integer, String> color_pathMap;
    private LruCache<String, Bitmap> memoryCache;

    private Set<Integer> availableColors;
    private int firstAvailableColor;

    private static final int MAX_IMAGE_SIZE = 2048;

    private ResourceManager() {

    }

    /**
     * Doubles the sample size until both scaled sides fall below the limit. With 5000x3000 and
     * 2048 it goes 1, then 2 (2500 is still too wide), then 4, which gives 1250x750. An image no
     * larger than the limit keeps 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Keep doubling inSampleSize until both dimensions are
            // smaller than the requested height and width.
            while ((height / inSampleSize) >= reqHeight || (width / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }

    private void createMemoryCacheForBlockBitmaps(AssetManager am) {
        try {
            String[] fileList = am.list("blocks");

            // The budget is in kilobytes, one 16x16 ARGB tile per file at 1 KB each, so 100 files
            // give 100 KB and sizeOf counts each such tile as 1. Larger tiles would push earlier
            // ones out, and getBitmapFromAsset would then return null for them.
            int cacheSize = fileList.length *16*16*4/(1024);

            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

            for (String filename : fileList) {
                String name = "blocks/" + filename;
                InputStream bitmapStream = am.open(name);
                Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
                memoryCache.put(name, bitmap);
                bitmapStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap decodeSampledBitmapFromPath(String file, BitmapFactory.Options options) {

        // The first pass reads only the dimensions into options; the second decodes with the
        // computed sample size. The caller's options object is left modified.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }


    public Set<Integer> getAvailableColors() {
        return availableColors;
    }

    public Bitmap getBitmapFromAsset(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null)
            Log.e("tester", "bitmap " + key + " is null");
        return bitmap;
    }

    public Bitmap getBitmapFromColor(int color) {
        return getBitmapFromAsset(color_pathMap.get(color));
    }

    public Block getBlock(int color) {
        return color_blockMap.get(color);
    }

    public int getFirstAvailableColor() {
        return firstAvailableColor;
    }

    @SuppressWarnings("unchecked")
    public void init(AssetManager am)  {
        createMemoryCacheForBlockBitmaps(am);
        InputStream imgMapStream;

        try {
            imgMapStream = am.open("color_path.map");
            ObjectInputStream in = new ObjectInputStream(imgMapStream);
            color_pathMap = (HashMap<Integer, String>) in.readObject();
            in.close();

            imgMapStream = am.open("color_block.map");
            in = new ObjectInputStream(imgMapStream);
            color_blockMap = (HashMap<Integer, Block>) in.readObject();
            in.close();


            // This is the live key view of the path map, shared with callers. The first key in
            // HashMap order becomes the starting candidate for MapGenerator.findNearestColor, so
            // the map needs at least one entry.
            availableColors = color_pathMap.keySet();
            firstAvailableColor = (int) availableColors.toArray()[0];

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
