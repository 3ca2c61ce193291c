/*
 * Holds constants and coordinate helpers shared across the viewer. The helpers map a world
 * coordinate onto 32-unit chunks and 512-unit regions of 16 chunks each. isInProgress is
 * process-wide mutable state that AndroidLauncher.onCreate resets. Mode travels between activities
 * as the serializable MODE_EXTRA and decides which folder the world list reads and how a selection
 * proceeds.
 */
package com.talderex.isometricviewer;

public final class WorldUtils {
    public static final float WORLD_VIEW_WIDTH = 1280;
    public static final float WORLD_VIEW_HEIGHT = 720;
    public static final int CHUNK_SIZE = 32;
    public static final int REGION_CHUNK_COUNT = 16;
    public static final int SECTION_SIZE = 16;
    public static final int TEXTURE_FILTER_LINEAR_MIPMAP = 10241;
    public static final int TILE_SIZE = 16;
    public static final int ATLAS_SIZE = 4096;
    /**
     * 16 chunks times 32 gives 512 units per region.
     */
    public static final int REGION_SIZE = REGION_CHUNK_COUNT * CHUNK_SIZE;
    // Divides by CHUNK_SIZE and rounds to the nearest integer.
    public static int toBlockCoord(float worldCoord) {
        // Math.round rounds halves upward, so 48 gives 1.5 and becomes 2, while -48 gives -1.5 and
        // becomes -1.
        return Math.round(worldCoord / CHUNK_SIZE);
    }
    public static int toRegionCoord(float worldCoord) {
        // Flooring keeps negative coordinates in the correct region: 511 gives 0, 512 gives 1, and
        // -1 gives -1 rather than 0.
        return (int) Math.floor(worldCoord / REGION_SIZE);
    }
    // Snap a coordinate to a multiple of CHUNK_SIZE: zero and negative values
    // round down, positive values round up.
    public static int snapToChunkBoundary(float worldCoord) {
        // Example: 33 gives ceil(1.03) = 2 and returns 64, while -33 gives floor(-1.03) = -2 and
        // returns -64. Zero stays 0.
        return worldCoord <= 0 ? (int) Math.floor(worldCoord / CHUNK_SIZE) * CHUNK_SIZE
                               : (int) Math.ceil(worldCoord / CHUNK_SIZE) * CHUNK_SIZE;
    }
    // Snap a coordinate down to the nearest multiple of CHUNK_SIZE.
    public static int floorToChunk(float worldCoord) {
        // Example: 33 returns 32, 32 returns 32, and -1 returns -32.
        return (int) Math.floor(worldCoord / CHUNK_SIZE) * CHUNK_SIZE;
    }

    public static final int MAX_VERTEX_COUNT = 65536;
    public static final int VERTEX_BUFFER_SIZE = 98304;
    private static final int BUILDING_BUFFER_SIZE = 32768;
    public static final int WORLD_HEIGHT = 256;
    public static final long SMALL_BUDGET_BYTES = 50_000_000L;
    public static final long MEDIUM_BUDGET_BYTES = 70_000_000L;
    public static final long LARGE_BUDGET_BYTES = 100_000_000L;
    /**
     * AndroidLauncher.showToast matches its type argument against these four values, so a caller
     * must pass one of them exactly.
     */
    public static final int TOAST_TYPE_WARNING = 123532;
    public static final int TOAST_TYPE_ERROR = 15212;
    public static final int TOAST_TYPE_INFO = 5122;
    public static final int TOAST_TYPE_SUCCESS = 5927;
    public static final String DIMENSION_PREFS_NAME = "dimensionPrefs";
    public static final String PLACING_2D_KEY = "placing2d";
    public static final String SELECTING_2D_KEY = "selecting2d";
    public static final float SCALE_LOW = 0.564f;
    public static final float SCALE_MID = 0.792f;
    public static final float SCALE_HIGH = 0.976f;
    public static final float SCALE_FULL = 1.0f;
    public static final int RETRY_COUNT = 4;
    private static final String BUILDING_NAME = "building";
    /**
     * Mutable static state shared by every user of the class in the process;
     * AndroidLauncher.onCreate sets it to false.
     */
    public static boolean isInProgress = false;
    public static final long ONE_SECOND_NANOS = 1_000_000_000L;
    public static final long HALF_SECOND_NANOS = 500_000_000L;
    public static final long THREE_TENTHS_SECOND_NANOS = 300_000_000L;
    public static final String BUILDING_PNG_NAME = "building.png";
    public static final String BUILDING_JPEG_NAME = "building.jpeg";
    public static final String HELP_VIDEO_ID = "KzFWgkozBwQ";
    public static final String PLACING_TUTORIAL_VIDEO_ID = "W1D19NELoAc";
    public static final String SELECTING_TUTORIAL_VIDEO_ID = "ZhfW6qqlqos";
    public static final String TROUBLESHOOTING_VIDEO_ID = "P0_EIxf3Xxk";

    // Index of the chunk inside its region, always in [0, REGION_CHUNK_COUNT).
    public static int localChunkIndex(float worldCoord) {
        // Java's % keeps the sign of the dividend, so negative input yields a negative index that
        // is then shifted up. Example: -40 % 512 = -40, divided by 32 is -1.25, floor gives -2,
        // plus 16 gives 14.
        int idx = (int) Math.floor((worldCoord % REGION_SIZE) / CHUNK_SIZE);
        return idx < 0 ? idx + REGION_CHUNK_COUNT : idx;
    }

    /**
     * Returns true only for the nine ids listed and false for every other id.
     */
    public static boolean isSupportedBlockId(int id) {
        return id == 1 || id == 5 || id == 12 || id == 17
                || id == 35  || id == 43 || id == 44
                || id == 159 || id == 241;
    }

    /**
     * RESTORING makes WorldsListActivity list backups and copy the chosen one back. SELECTING
     * opens the editor directly. Any other mode backs the world up before the editor opens.
     */
    public enum Mode {
        SELECTING,
        PLACING,
        REVIEWING,
        RESTORING
    }
}
