/*
 * Converts a photo on a background task into a grid of block tiles, writing a tiled PNG preview
 * and a raw byte array of block ids and damage nibbles. start stores the limits and paths and
 * calls generate, which runs one task on ThreadPool. The task downsamples the image, averages each
 * multiplier-sized square, snaps it to the nearest colour known to ResourceManager, draws that
 * colour's tile into a one-row strip and records its Block. Each finished strip is streamed row by
 * row into the PNG. The Listener receives startCreating, per-cell progress, then finishCreating or
 * error. ResourceManager.init must already have run.
 */
package com.talderex.photocrafter.generator;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.photocrafter.Model.Block;
import com.talderex.photocrafter.Model.ResourceManager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.Deflater;

public class MapGenerator {

    /**
     * Sentinel for a fully transparent square. Color.rgb always sets alpha to 0xFF and so returns
     * a negative int, which can never equal this positive value.
     */
    public static final int TRANSPARENT_COLOR = 666;
    public static final int TILE_SIZE = 16;

    private int maxWidth;
    private int maxHeight;

    private String imagePath;
    private String outputPath;

    private Listener listener;
    private ResourceManager resourceManager;

    public MapGenerator(Listener l) {
        listener = l;
    }

    /**
     * Scans every known colour for the smallest sum of absolute channel differences; the square
     * root keeps the same order, and ties keep the earlier candidate. For example, 10,20,30
     * against 12,18,30 sums to 4. The transparent sentinel matches its own key exactly if that key
     * is present.
     */
    private int findNearestColor(int color) {
        int nearestColor = resourceManager.getFirstAvailableColor();
        double lowestDistance = Math.sqrt(Math.abs(Color.red(color) - Color.red(nearestColor)) + Math.abs(Color.green(color) - Color.green(nearestColor)) + Math.abs(Color.blue(color) - Color.blue(nearestColor)));
        for (int c : resourceManager.getAvailableColors()) {
            double distance = Math.sqrt(Math.abs(Color.red(color) - Color.red(c)) + Math.abs(Color.green(color) - Color.green(c)) + Math.abs(Color.blue(color) - Color.blue(c)));
            if (distance < lowestDistance) {
                lowestDistance = distance;
                nearestColor = c;
            }
        }
        return nearestColor;
    }

    /**
     * Averages a size-by-size square starting at startX,startY, which must lie inside the bitmap.
     * The sum uses integer division, so channels 255 and 0 average to 127. Alpha only decides
     * transparency: the result is opaque whenever any pixel has alpha, and otherwise it is
     * TRANSPARENT_COLOR.
     */
    public static int averageColor(Bitmap bitmap, int startX, int startY, int size) {
        int endX = startX + size;
        int endY = startY + size;
        int r = 0, g = 0, b = 0, a = 0;
        int totalPixels = 0;
        int color;
        for (int currentY = startY; currentY < endY; currentY++) {
            for (int currentX = startX; currentX < endX; currentX++) {
                totalPixels++;
                color = bitmap.getPixel(currentX, currentY);
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
                a += Color.alpha(color);
            }
        }
        if (a > 0) {
            return Color.rgb(Math.round(r / totalPixels), Math.round(g / totalPixels), Math.round(b / totalPixels));
        }
        return TRANSPARENT_COLOR;
    }

    private void generate() {
        final long startTime = System.nanoTime();

        Callable task = new Callable() {
            @Override
            public Object call() {
                return generateTiles();
            }

            // Returns false when stopped before or during the work, and true otherwise, including
            // after an error has been reported.
            Boolean generateTiles() {
                if (ThreadPool.isStopped())
                    return false;

                byte[] rawBytes = null;
                try {
                    Bitmap bitmap = ResourceManager.decodeSampledBitmapFromPath(imagePath, new BitmapFactory.Options());

                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    // Source pixels per output cell, chosen so that both sides fit their limits. A
                    // 1000x600 image with limits of 150x150 gives max(7, 4) = 7 and a 142x85 grid.
                    // width*multiplier never exceeds the bitmap width, so every averaged square
                    // stays inside the bitmap.
                    int multiplier = (int) Math.max(Math.ceil((float) bitmapWidth / maxWidth),
                            Math.ceil((float) bitmapHeight / maxHeight));

                    int height = (int) Math.floor(bitmapHeight/multiplier);
                    int width = (int) Math.floor(bitmapWidth/multiplier);

                    if (multiplier < 1)
                        multiplier = 1;

                    int fullSize = height * width;

                    if (ThreadPool.isStopped())
                        return false;

                    listener.startCreating(fullSize);

                    // One chunk per 16 columns, rounded up: 142 columns need 9 chunks and 884736
                    // bytes.
                    int numOfChunks = (int) Math.ceil(width / (float) TILE_SIZE);
                    // per chunk: 65536 block ids followed by 32768 bytes of damage nibbles
                    int bytesRequired = 98304 * numOfChunks;
                    rawBytes = new byte[bytesRequired];


                    Bitmap tileBitmap;
                    Canvas canvas;
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

                    int imageBitmapWidth = TILE_SIZE * width;
                    tileBitmap = Bitmap.createBitmap(imageBitmapWidth, TILE_SIZE, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(tileBitmap);

                    int[] rowPixels = new int[imageBitmapWidth];
                    int argb;

                    int currentProgress = 0;
                    int tileCounter;
                    int rawBytesOffset;
                    int posIndex;

                    int currentColor;


                    // The PNG is the grid height times 16 pixels tall, with 8 bits per channel and
                    // alpha; it uses the fastest compression and no filtering.
                    ImageInfo imageInfo = new ImageInfo(imageBitmapWidth, height * TILE_SIZE, 8, true);
                    ImageLineInt imageLine = new ImageLineInt(imageInfo);
                    File file = new File(outputPath);
                    PngWriter pngWriter = new PngWriter(file, imageInfo, true);
                    pngWriter.getPixelsWriter().setDeflaterCompLevel(Deflater.BEST_SPEED);
                    pngWriter.setFilterType(FilterType.FILTER_NONE);

                    for (int row = 0; row < height; row++) {

                        if (ThreadPool.isStopped()) {
                            // A stopped run closes the unfinished PNG and frees its bitmaps first.
                            pngWriter.close();
                            tileBitmap.recycle();
                            bitmap.recycle();
                            return false;
                        }

                        tileCounter = 0;
                        rawBytesOffset = 0;
                        // Height index for this row: row 0 gets 255, so the top of the image is
                        // the highest. Rows beyond 255 go negative and are drawn but not recorded.
                        posIndex = 255 - row;
                        int dy = row * multiplier;

                        for (int column = 0; column < width; column++) {
                            int dx = column * multiplier;
                            currentColor = findNearestColor(averageColor(bitmap, dx, dy, multiplier));
                            Block b = resourceManager.getBlock(currentColor);

                            Bitmap smallBitmap = resourceManager.getBitmapFromColor(currentColor);
                            canvas.drawBitmap(smallBitmap, column * TILE_SIZE, 0, paint);

                            // The index within a chunk is (column % 16) * 4096 plus the height
                            // index; row 0, column 1 gives 4351. Each column adds 4096 until the
                            // sixteenth, which resets the index and moves on to the next
                            // 98304-byte chunk.
                            if (posIndex >= 0){
                                rawBytes[rawBytesOffset + posIndex] = b.id;
                                if ( ResourceManager.hasTextureVariants(b.id) ) {
                                    // damage nibbles are stored after the 65536 block ids of the chunk
                                    int p = (rawBytesOffset + 65536) + (posIndex >> 1);
                                    byte active = rawBytes[p];
                                    // Two damage values share a byte: odd indices take the high
                                    // nibble and even ones the low. Index 4351 fills the high half
                                    // of byte 65536 + 2175 of its chunk.
                                    if (posIndex % 2 == 1) {
                                        active &= 0x0F;
                                        active |= ((b.damage & 0xFF) << 4);
                                    } else {
                                        active &= 0xFF;
                                        active |= (b.damage & 0x0F);
                                    }
                                    rawBytes[p] = (byte) (active & 0xFF);
                                }
                                if (tileCounter == 15) {
                                    // move on to the next chunk
                                    tileCounter = 0;
                                    posIndex = 255 - row;
                                    rawBytesOffset += 98304;
                                } else {
                                    tileCounter += 1;
                                    posIndex += TILE_SIZE*TILE_SIZE*TILE_SIZE;
                                }
                            }

                            // Progress counts cells and ends at fullSize minus one, against the
                            // maximum announced in startCreating.
                            listener.setProgress(currentProgress);
                            currentProgress += 1;
                        }

                        // Copies the finished strip into the PNG one pixel row at a time,
                        // splitting each ARGB int into the R, G, B, A order the pngj line expects.
                        for (int i = 0; i < TILE_SIZE; i++) {
                            tileBitmap.getPixels(rowPixels, 0, imageBitmapWidth, 0, i, imageBitmapWidth, 1);
                            for (int j = 0; j < imageBitmapWidth; j++) {
                                argb = rowPixels[j];
                                ImageLineHelper.setPixelRGBA8(imageLine, j, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >> 24) & 0xFF);
                            }
                            pngWriter.writeRow(imageLine);
                        }
                        // MULTIPLY with a fully transparent colour zeroes every pixel, which
                        // clears the strip so that transparent tiles in the next row don't show
                        // this row's tiles.
                        canvas.drawColor(0, PorterDuff.Mode.MULTIPLY);
                    }

                    pngWriter.end();
                    tileBitmap.recycle();
                    bitmap.recycle();

                    // A stop that arrives after the PNG is finished skips the result callback but
                    // still returns true.
                    if (ThreadPool.isStopped())
                        return true;
                    Log.d("tester", "process took " + ((System.nanoTime() - startTime) / 1000000) + " ms");
                    // This is the lowest height index used, clamped at 0 once the image has more
                    // than 256 rows.
                    int finalPosIndex = 256 - height;
                    if (finalPosIndex < 0)
                        finalPosIndex = 0;

                    // For example, 85 grid rows give 171, the height index of the bottom row.
                    listener.finishCreating(rawBytes, numOfChunks, finalPosIndex);

                } catch (NullPointerException e) {
                    Log.e("tester", "error generating: " + e.getMessage());
                    listener.error();
                }
                return true;
            }

        };

        ThreadPool.execute(new FutureTask(task));
    }


    /**
     * The task polls ThreadPool.isStopped() before decoding, before startCreating, at each grid
     * row and after the PNG ends, so stopping takes effect only at those points.
     */
    public void cancel() {
        ThreadPool.shutdown();
    }

    /**
     * Resets the limits and paths the task reads and fetches the ResourceManager singleton before
     * each run.
     */
    public void start(int width, int height, String imagePath, String outputPath) {
        maxWidth = width;
        maxHeight = height;
        this.imagePath = imagePath;
        this.outputPath = outputPath;
        resourceManager = ResourceManager.getInstance();
        generate();
    }

    public interface Listener {
        void setProgress(int x);

        void startCreating(int max);

        void error();

        void finishCreating(byte[] result, int associatedChunks, int startIndex);
    }
}
