/*
 * Hosts IsometricGame in a libGDX Android activity and acts as its LauncherCallbacks bridge back
 * to Android. onCreate reads the mode, world path, layer paths and previous bounds from the
 * launching intent. It fills the native block name/id map from the palette asset, picks fresh
 * cache file names, and hands everything to IsometricGame before initialize starts it. The game
 * then calls the interface methods, which post dialogs and toasts through runOnUiThread. The
 * activity ends with either a bare result or, in finishWithResult, the bounds, a JPEG preview path
 * and both cache file paths. WorldsListActivity consumes those results by request code.
 */
package com.talderex.isometricviewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication implements LauncherCallbacks {
    static {
        // The static initializer runs when the class is initialized, so both libraries are loaded
        // before any native method of this class, such as nameIdMapIsEmpty, can be called; a
        // failed load throws and the class cannot be used.
        System.loadLibrary("leveldb");
        System.loadLibrary("renderer");
    }

    /**
     * Its value equals the literal prefix used for blockEntitiesArrayFile in onCreate, so changing
     * one without the other makes them disagree.
     */
    public static final String BLOCK_ENTITIES_PREFIX = "blockEntities_";
    /**
     * These extra keys are shared with WorldsListActivity, which passes MODE_EXTRA in and receives
     * the bound and path extras back, so renaming a key breaks that exchange.
     */
    public static final String FILE_PATH_EXTRA = "filePath";
    public static final String FILE_BLOCK_ENTITIES_PATH_EXTRA = "fileBlockEntitiesPath";
    public static final String MODE_EXTRA = "mode";
    public static final String TOP_Y_EXTRA = "topY";
    public static final String BOTTOM_Y_EXTRA = "bottomY";
    public static final String CHUNKS_ON_Y_EXTRA = "chunksOnY";
    public static final String CHUNKS_ON_X_EXTRA = "chunksOnX";
    public static final String WORLD_TOP_EXTRA = "worldTop";
    public static final String AUTHOR_EXTRA = "author";
    public static final String SCREEN_PATH_EXTRA = "screenPath";
    public static final String DOWNLOADS_EXTRA = "downloads";
    public static final String ARRAY_PATH_EXTRA = "arrayPath";
    public static final String BLOCK_ENTITIES_ARRAY_PATH_EXTRA = "blockEntitiesArrayPath";

    public static final String TEMP_READING_ZIP_NAME = "tempReading.zip";
    public static final String TEMP_READING_DIR_NAME = "tempReading";
    public static final String TEMP_BLOCK_ENTITIES_READING_NAME = "tempBlockEntitiesReading";

    /**
     * WorldsListActivity starts this activity with one of these codes and branches on it in
     * onActivityResult: the first forwards the result, the second treats RESULT_OK as a finished
     * placement.
     */
    public static final int WORLD_SELECT_REQUEST_CODE = 1456;
    public static final int PLACE_WORLD_REQUEST_CODE = 8842;
    /**
     * Compared with a float parsed from the first three characters of an installed package's
     * versionName, e.g. "1.21.0" gives "1.2", which passes, while "1.1.8" gives "1.1", which
     * fails.
     */
    private static final float MIN_SUPPORTED_VERSION = 1.2f;

    /**
     * Both cache files get a new random name on each onCreate. Their absolute paths go out through
     * finishWithResult, and arrayFile's path also goes out through getArrayPath.
     */
    private File arrayFile;
    private File blockEntitiesArrayFile;
    protected String author;
    private IsometricGame game;
    /**
     * Holds the time of the latest showMaxHeightToast call, whether or not that call showed
     * anything.
     */
    private long lastToastNanos;
    private static final long NANOS_PER_SECOND = 1000000000L;

    /**
     * Fits the bitmap into a maxDimension square while keeping its aspect ratio, enlarging small
     * images too. For example, 2000x1000 (ratio 2) becomes 1024x512, 500x1000 (ratio 0.5) becomes
     * 512x1024, and a square image takes the else branch and becomes 1024x1024.
     */
    private static Bitmap scaleToFit(Bitmap bitmap, int maxDimension) {
        Bitmap scaled;
        if (bitmap != null) {
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            int width, height;
            if (aspectRatio > 1f) {
                width = maxDimension;
                height = (int)(maxDimension / aspectRatio);
            } else {
                height = maxDimension;
                width = (int)(maxDimension * aspectRatio);
            }
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            // A null input yields a blank 32x32 bitmap, so callers can still compress and save
            // something instead of handling null.
            scaled = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        }
        return scaled;
    }

    /**
     * Reads a whole asset as UTF-8 text and returns null if opening or reading throws IOException.
     */
    private String readAssetText(AssetManager assets, String name) {
        String result = null;

        try {
            InputStream is = assets.open(name);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            result = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    // Native block name/id map
    private native void addBlockToMap(String name, int id);
    /**
     * Reports whether the native map has no entries yet; loadPalette uses it to fill the map only
     * once even if the activity is created again.
     */
    private native boolean nameIdMapIsEmpty();

    /**
     * Expects palette.json to hold a "palette" array of objects with "name" and "id". Each pair is
     * added to the native map in order. A missing array adds nothing.
     */
    private void loadPalette() {
        if (nameIdMapIsEmpty()) {
            try {
                JSONObject paletteJson = new JSONObject(readAssetText(getAssets(), "palette.json"));
                JSONArray paletteArray = paletteJson.optJSONArray("palette");
                if (paletteArray != null) {
                    for (int i = 0; i < paletteArray.length(); i++) {
                        JSONObject e = paletteArray.getJSONObject(i);
                        String name = e.getString("name");
                        int id = e.getInt("id");
                        addBlockToMap(name, id);
                    }
                }
            } catch (JSONException e) {
                // A bad entry stops the loop here, but entries added before it stay in the native
                // map, and because the map is then no longer empty the rest is not retried on the
                // next launch.
                Log.e("tester", "can't init palette: " + e.getMessage());
            }
        }
    }

    /**
     * Returns false when the package queried below is not installed; otherwise the result depends
     * on its version prefix compared with MIN_SUPPORTED_VERSION.
     */
    private boolean isNeteaseVersionSupported() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.netease.x19", 0);
            float version = Float.parseFloat(pInfo.versionName.substring(0, 3));
            return version >= MIN_SUPPORTED_VERSION;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads building.png from the external storage root, scales it to fit 1024 pixels, and writes
     * it as building.jpeg at quality 100 in the same folder. Returns the JPEG path, or null when
     * writing throws IOException.
     */
    private static String saveBuildingPreview() {
        String picPath;
        try {
            File picFile = new File(Environment.getExternalStorageDirectory(), "building.png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // BitmapFactory returns null when the PNG is missing or cannot be decoded, and
            // scaleToFit then substitutes its blank 32x32 bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
            Bitmap scaledBitmap = scaleToFit(bitmap, 1024);
            picFile = new File(Environment.getExternalStorageDirectory(), "building.jpeg");
            FileOutputStream out = new FileOutputStream(picFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            picPath = picFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            picPath = null;
        }
        return picPath;
    }

    @Override
    public boolean isFinished() {
        return isFinishing();
    }

    @Override
    public void showBuildingNotInstalledDialog() {
        // The dialog cannot be cancelled, so the user must pick one of its two buttons. Install
        // continues on the game side, and exit ends the activity with RESULT_CANCELED.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setMessage(R.string.building_was_not_installed)
                .setCancelable(false)
                .setPositiveButton(R.string.install_here, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        game.runOnGlThreadWorldScreen();
                    }
                })
                .setNegativeButton(R.string.exit_without_saving, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The intent is empty but non-null, which matters because
                        // WorldsListActivity.onActivityResult ignores results whose data is null.
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                });

        // The builder is made on the calling thread, and the dialog is created and shown on the UI
        // thread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    @Override
    public long getNativeHeapSizeKb() {
        // The byte count is divided by 1024 with integer division, so any remainder is dropped;
        // for example, 1 535 bytes report 1 KB.
        return Debug.getNativeHeapSize() / 1024;
    }

    @Override
    public void showFatalError() {
        // The only button exits the app through libGDX, and the dialog cannot be dismissed
        // otherwise.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle("Error")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Gdx.app.exit();
                    }
                })
                .setMessage(R.string.exit_from_your_world);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    @Override
    public void showMaxHeightToast(final int chunks) {
        final long currentNanos = System.nanoTime();
        // Shows the toast only when more than one second has passed since the previous call. For
        // example, calls at 0 s, 0.6 s and 1.2 s show nothing after the first one, because each
        // gap is 0.6 s.
        if (currentNanos - lastToastNanos > NANOS_PER_SECOND) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = b.a.a.c_2.b(getApplicationContext(), getApplicationContext().getResources().getString(R.string.minecraftMaxHeight) + chunks, Toast.LENGTH_SHORT, true);
                    toast.show();
                }
            });
        }
        // The timestamp is updated on every call, including suppressed ones, so a steady stream of
        // calls less than a second apart keeps the toast hidden.
        lastToastNanos = currentNanos;
    }

    @Override
    public void finishWithResult(int bottomY, int topY, int chunksOnY, int chunksOnX, int worldTop) {
        // The preview is written synchronously before the result intent is built, and screenPath
        // may be null if that write failed.
        String screenPath = saveBuildingPreview();
        Intent intent = new Intent();
        intent.putExtra(BOTTOM_Y_EXTRA, bottomY);
        intent.putExtra(TOP_Y_EXTRA, topY);
        intent.putExtra(CHUNKS_ON_X_EXTRA, chunksOnX);
        intent.putExtra(CHUNKS_ON_Y_EXTRA, chunksOnY);
        intent.putExtra(WORLD_TOP_EXTRA, worldTop);
        intent.putExtra(AUTHOR_EXTRA, author);
        intent.putExtra(SCREEN_PATH_EXTRA, screenPath);
        intent.putExtra(ARRAY_PATH_EXTRA, arrayFile.getAbsolutePath());
        intent.putExtra(BLOCK_ENTITIES_ARRAY_PATH_EXTRA, blockEntitiesArrayFile.getAbsolutePath());

        // In WORLD_SELECT_REQUEST_CODE flows, WorldsListActivity passes this intent unchanged to
        // its own caller.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showToast(final String message, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The type must equal one of the four WorldUtils.TOAST_TYPE_* constants; any other
                // value shows nothing.
                if (type == WorldUtils.TOAST_TYPE_WARNING) {
                    b.a.a.c_2.d(AndroidLauncher.this, message, Toast.LENGTH_LONG, false).show();
                } else if (type == WorldUtils.TOAST_TYPE_ERROR) {
                    b.a.a.c_2.b(AndroidLauncher.this, message, Toast.LENGTH_LONG, false).show();
                } else if (type == WorldUtils.TOAST_TYPE_INFO) {
                    b.a.a.c_2.a(AndroidLauncher.this, message, Toast.LENGTH_LONG, false).show();
                } else if (type == WorldUtils.TOAST_TYPE_SUCCESS) {
                    b.a.a.c_2.c(AndroidLauncher.this, message, Toast.LENGTH_LONG, false).show();
                }
            }
        });
    }

    @Override
    public void showDbCorruptedDialog() {
        // Both buttons exit the app, and the dialog is not cancellable, so reaching this dialog
        // always ends the app.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle("Error")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Gdx.app.exit();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Gdx.app.exit();
                    }
                })
                .setMessage(R.string.db_is_corrupted);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode arrives as a Serializable WorldUtils.Mode that WorldsListActivity copies from
        // its own launch intent.
        WorldUtils.Mode mode = (WorldUtils.Mode) getIntent().getSerializableExtra(MODE_EXTRA);
        // Resets the shared static flag on each new launch, so a value left over from an earlier
        // run in the same process does not carry over.
        WorldUtils.isInProgress = false;

        // This literal key must match the one WorldsListActivity.startEditing writes.
        String worldPath = getIntent().getStringExtra("pathToMinecraftWorld");
        String layerPath = getIntent().getStringExtra(FILE_PATH_EXTRA);
        String blockEntitiesPath = getIntent().getStringExtra(FILE_BLOCK_ENTITIES_PATH_EXTRA);
        // Missing int extras default to 0, as happens when the caller supplies no previous bounds.
        int prevBottomY = getIntent().getIntExtra(BOTTOM_Y_EXTRA, 0);
        int prevTopY = getIntent().getIntExtra(TOP_Y_EXTRA, 0);
        int chunksOnY = getIntent().getIntExtra(CHUNKS_ON_Y_EXTRA, 0);
        int chunksOnX = getIntent().getIntExtra(CHUNKS_ON_X_EXTRA, 0);
        int worldTop = getIntent().getIntExtra(WORLD_TOP_EXTRA, 0);
        // A random UUID name keeps the cache files of separate launches from overwriting each
        // other.
        String outputName = UUID.randomUUID().toString();
        arrayFile = new File(getCacheDir(), outputName);
        blockEntitiesArrayFile = new File(getCacheDir(), "blockEntities_" + outputName);

        // The palette is loaded before the game is built so the native name/id map is ready when
        // the game starts.
        loadPalette();

        game = new IsometricGame(mode,
                isNeteaseVersionSupported(),
                worldPath,
                this,
                layerPath,
                blockEntitiesPath,
                prevBottomY,
                prevTopY,
                chunksOnX,
                chunksOnY,
                worldTop);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Immersive mode is enabled only on API level 19 (KitKat) and higher, where the platform
        // supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            config.useImmersiveMode = true;
        }
        // Passes the game and configuration to libGDX, which sets up the rendering view and starts
        // the game.
        initialize(game, config);
    }

    @Override
    public long getNativeHeapAllocatedKb() {
        return Debug.getNativeHeapAllocatedSize() / 1024;
    }

    @Override
    public String getArrayPath() {
        // Gives the game the same cache path that finishWithResult later returns as
        // ARRAY_PATH_EXTRA.
        return arrayFile.getAbsolutePath();
    }

    @Override
    public void recordStatus(String status) {}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showDoneAndFinish() {
        // The toast is only queued on the UI thread, and the activity finishes right after, so it
        // may close before the toast appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                b.a.a.c_2.c(getApplicationContext(), getApplicationContext().getResources().getString(R.string.done), Toast.LENGTH_LONG, true).show();
            }
        });
        // An empty non-null RESULT_OK intent is what WorldsListActivity treats as a finished
        // placement for PLACE_WORLD_REQUEST_CODE.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void showErrorToast(final String text) {
        recordStatus("error");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = b.a.a.c_2.d(getApplicationContext(), text, Toast.LENGTH_SHORT, true);
                toast.show();
            }
        });
    }

    @Override
    public void openYoutube(String id) {
        try {
            // Tries the YouTube app's URI scheme first and falls back to the web watch URL when no
            // activity handles that scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
        }
    }
}
