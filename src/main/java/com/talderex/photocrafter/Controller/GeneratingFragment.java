/*
 * Turns one chosen image into a generated PNG and a block array, previews the result, and lets the
 * user save the PNG or hand the blocks to a world-placing activity. The generate menu item starts
 * a MapGenerator, which reports back through the listener methods here: startCreating opens a
 * progress dialog, setProgress updates it, finishCreating stores the result, and error closes the
 * screen. The output paths are set in onCreate, and the generate, save and import actions all
 * depend on them. The fragment is retained across configuration changes, so its fields and the
 * running generator outlive a rebuilt view.
 */
package com.talderex.photocrafter.Controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.c_2;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.photocrafter.Activity.BaseFragment;
import com.talderex.photocrafter.Activity.WorldListWIthAdsActivity;
import com.talderex.photocrafter.AdManager;
import com.talderex.photocrafter.AppSingleton;
import com.talderex.photocrafter.Model.ResourceManager;
import com.talderex.photocrafter.View.SplitToolbar;
import com.talderex.photocrafter.View.TouchImageView;
import com.talderex.photocrafter.View.dialog.OptionsDialogFragment;
import com.talderex.photocrafter.View.dialog.ProgressDialogFragment;
import com.talderex.photocrafter.View.dialog.SaveDialogFragment;
import com.talderex.photocrafter.generator.MapGenerator;
import com.talderex.photocraftzh.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hosts one image-to-pixel-art conversion. The generate button is locked while a MapGenerator
 * runs and unlocked by cancel() or finishCreating(); imageIsGenerated gates saving and importing
 * until one run has finished.
 */
public class GeneratingFragment extends BaseFragment implements ProgressDialogFragment.CancelListener, MapGenerator.Listener {

    /**
     * Argument key. It holds the source image path at first; after a finished run,
     * onSaveInstanceState overwrites it with the generated image path so a rebuilt view previews
     * the result.
     */
    public static final String PATH_ARG = "pathToOriginalImage";
    private ProgressDialogFragment progressDialog;
    private SaveDialogFragment saveDialog;
    private OptionsDialogFragment optionsDialog;
    private String pathToOriginalImage;
    /**
     * Cache file named "tempReading" that finishCreating overwrites with the raw block bytes;
     * importToMinecraft passes its absolute path on.
     */
    public File objectBlocksArrayFile;
    private MapGenerator pixelArtCreator;
    /**
     * Single fixed output path under the internal files directory, so each run overwrites the same
     * generated.png, and saveImage copies from it.
     */
    public String pathToGeneratedImage;

    private SubsamplingScaleImageView loadedImageView;
    private TouchImageView spareImageView;
    /**
     * Set false when a run starts and back to true by cancel or finishCreating; error also goes
     * through cancel.
     */
    private boolean canClickOnGenerateBtn = true;
    private boolean imageIsGenerated = false;
    /**
     * Together with chunkOnX, taken from the last finished run and forwarded unchanged as intent
     * extras.
     */
    private int bottomY;
    private int chunkOnX;

    /**
     * Copies the whole file through FileChannel.transferFrom, starting at position 0 and running
     * for the source size. If the input does not exist, the method returns without creating the
     * output file and without throwing.
     */
    private void copyImage(String inputPath, File outputFile) throws IOException {
        File inputFile = new File(inputPath);
        if (inputFile.exists()) {
            FileChannel src = new FileInputStream(inputFile).getChannel();
            FileChannel dst = new FileOutputStream(outputFile).getChannel();
            if (dst != null && src != null) {
                dst.transferFrom(src, 0, src.size());
            }
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        }
    }

    /**
     * The isAdded check skips a dialog that was never attached. dismissAllowingStateLoss still
     * works after the host's state has been saved, where a plain dismiss would throw.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The path goes into the arguments Bundle so it survives fragment recreation.
     */
    public static GeneratingFragment newInstance(String path) {
        GeneratingFragment generatingFragment = new GeneratingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH_ARG, path);
        generatingFragment.setArguments(bundle);
        return generatingFragment;
    }

    @Override
    public void cancel() {
        if (pixelArtCreator != null) {
            pixelArtCreator.cancel();
        }
        dismissProgressDialog();
        canClickOnGenerateBtn = true;
    }

    @Override
    public void error() {
        getAvailableActivity(new ActivityCallback() {
            @Override
            public void onActivity(final Activity activity) {
                // The message, cancel and finishing the host activity all run on the UI thread,
                // with cancel first so the generator stops before the screen closes.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        c_2.d(activity, getString(R.string.image_not_loaded), 1, true).show();
                        cancel();
                        activity.finish();
                    }
                });
            }
        });
    }

    @Override
    public void finishCreating(final byte[] blocks, final int chunkOnX, final int bottomY) {
        // Work on views is posted with runOnUiThread. The spare bitmap view is visible only after
        // a tiled load failure; it is cleared and hidden here so the tiled view shows the new
        // result. The media scan registers generated.png.
        dismissProgressDialog();
        getAvailableActivity(new ActivityCallback() {
            public void onActivity(final Activity activity) {
                MediaScannerConnection.scanFile(activity, new String[]{pathToGeneratedImage}, null, null);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadedImageView != null) {
                            loadedImageView.setImage(ImageSource.uri(pathToGeneratedImage));
                        }
                        if (spareImageView != null && spareImageView.getVisibility() == View.VISIBLE) {
                            spareImageView.setImageBitmap(null);
                            spareImageView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // Blocks are written before imageIsGenerated becomes true, so an import enabled by the
        // flag finds the file already written.
        saveBlocksArray(blocks);
        this.bottomY = bottomY;
        this.chunkOnX = chunkOnX;
        this.canClickOnGenerateBtn = true;
        this.imageIsGenerated = true;
        // The shared saveDialog instance is added only when no fragment tagged "saveDialog" is
        // present, so repeated runs do not stack copies.
        SaveDialogFragment saveDialogFragment = (SaveDialogFragment) getFragmentManager().findFragmentByTag("saveDialog");
        if (saveDialogFragment == null) {
            getFragmentManager().beginTransaction().add(saveDialog, "saveDialog").commitAllowingStateLoss();
        }
    }

    /**
     * Sends PLACING mode, an empty block-entity path, a Y range from bottomY to 255 in one chunk
     * layer, chunkOnX chunks in X and a world top of 256. Before any finished run, it shows the
     * convert_your_image string instead.
     */
    public void importToMinecraft() {
        getAvailableActivity(new ActivityCallback() {
            public void onActivity(Activity activity) {
                if (imageIsGenerated) {

                    Intent intent = new Intent(activity, WorldListWIthAdsActivity.class);
                    intent.putExtra("mode", WorldUtils.Mode.PLACING);
                    intent.putExtra("filePath", objectBlocksArrayFile.getAbsolutePath());
                    intent.putExtra("fileBlockEntitiesPath", "");
                    intent.putExtra("bottomY", bottomY);
                    intent.putExtra("topY", 255);
                    intent.putExtra("chunksOnY", 1);
                    intent.putExtra("chunksOnX", chunkOnX);
                    intent.putExtra("worldTop", 256);
                    startActivity(intent);

                } else {
                    c_2.b(activity,
                            activity.getResources().getString(R.string.convert_your_image),
                            1,
                            true).show();
                }
            }
        });
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the generator, flags and paths across rotation, so this
        // runs only once per fragment.
        setRetainInstance(true);
        pathToOriginalImage = getArguments().getString(PATH_ARG);
        getAvailableActivity(new ActivityCallback() {
            public void onActivity(Activity activity) {
                // ResourceManager gets the asset manager before any generation, and both output
                // paths are built from the host activity inside the callback.
                ResourceManager.getInstance().init(activity.getAssets());
                objectBlocksArrayFile = new File(activity.getCacheDir(), "tempReading");
                pathToGeneratedImage = activity.getFilesDir().getAbsolutePath() + "/generated.png";
            }
        });
        saveDialog = new SaveDialogFragment();
        optionsDialog = new OptionsDialogFragment();
        com.google.firebase.i.a_2 firebaseRemoteConfig = com.google.firebase.i.a_2.a();
        if (firebaseRemoteConfig.d("open_image")) {
            AdManager.getInstance().showInterstitial();
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        final View rootView = layoutInflater.inflate(R.layout.generating_fragment, viewGroup, false);
        loadedImageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.previewImg);
        // Reads the argument again rather than pathToOriginalImage. After a finished run and
        // recreation it previews generated.png, while generation still starts from the original
        // source path.
        final String imagePath = getArguments().getString(PATH_ARG);

        if (imagePath != null) {
            loadedImageView.setImage(ImageSource.uri(imagePath));
        }
        loadedImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            // Fall back to a downsampled bitmap when the tiled view fails to load the image
            public void onImageLoadError(Exception exc) {
                spareImageView = (TouchImageView) rootView.findViewById(R.id.spare_preview_img);
                spareImageView.setVisibility(View.VISIBLE);
                spareImageView.setImageBitmap(ResourceManager.decodeSampledBitmapFromPath(imagePath, new BitmapFactory.Options()));
            }

            public void onImageLoaded() {
            }

            public void onPreviewLoadError(Exception exc) {
            }

            public void onPreviewReleased() {
            }

            public void onReady() {
            }

            public void onTileLoadError(Exception exc) {
            }
        });
        // Re-links a progress dialog that survived recreation, so its cancel reaches this
        // instance.
        final ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (progressDialogFragment != null) {
            progressDialog = progressDialogFragment;
            progressDialog.setCancelListener(this);
        }
        SplitToolbar splitToolbar = (SplitToolbar) rootView.findViewById(R.id.photocrafter_toolbar);
        if (splitToolbar != null) {
            splitToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.action_generate:
                            // Blocks a second run while one is active. Each run gets a fresh
                            // MapGenerator, sized by the options dialog's current maximum width
                            // and height.
                            if (canClickOnGenerateBtn) {
                                canClickOnGenerateBtn = false;
                                AppSingleton.logEvent("Generate");
                                pixelArtCreator = new MapGenerator(GeneratingFragment.this);
                                pixelArtCreator.start(optionsDialog.getMaxWidth(), optionsDialog.getMaxHeight(), pathToOriginalImage, pathToGeneratedImage);
                                break;
                            }
                            break;
                        case R.id.action_new:
                            AppSingleton.logEvent("LoadAnotherImage");
                            getAvailableActivity(new ActivityCallback() {
                                public void onActivity(Activity activity) {
                                    // Only finishes the host activity; nothing is cancelled here,
                                    // and onDestroy handles a running generator.
                                    activity.finish();
                                }
                            });
                            break;
                        case R.id.action_options:
                            AppSingleton.logEvent("Options");
                            // Added on each click with no tag check, unlike the save dialog.
                            getFragmentManager().beginTransaction().add(optionsDialog, "optionsDialog").commitAllowingStateLoss();
                            break;
                    }
                    return true;
                }
            });
        }
        if (splitToolbar != null) {
            splitToolbar.inflateMenu(R.menu.toolbar_menu);
        }
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops any running generation before ThreadPool.shutdown, so the generator is told to
        // cancel first.
        if (pixelArtCreator != null) {
            pixelArtCreator.cancel();
        }
        ThreadPool.shutdown();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only after a finished run, so a recreated view before that still shows the source image.
        if (imageIsGenerated) {
            getArguments().putString(PATH_ARG, pathToGeneratedImage);
        }
    }

    /**
     * Writes the whole array in one call, replacing the previous contents. Failures are only
     * printed, so import may then read an older file or none.
     */
    public void saveBlocksArray(byte[] blocks) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(objectBlocksArrayFile);
            fileOutputStream.write(blocks);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveImage() {
        getAvailableActivity(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                // Tries Pictures/Photocrafter on external storage first. The yyyyMMdd_HHmmss
                // timestamp gives one name per second, so two saves in the same second target the
                // same file.
                if (imageIsGenerated) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/Photocrafter");
                    file.mkdirs();
                    // Fall back to internal eMMC storage when external storage is unavailable
                    if (!file.exists()) {
                        file = new File("/mnt/emmc/Android/data/Photocrafter");
                        file.mkdirs();

                    }
                    String name = "Photocrafter-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
                    File dst = new File(file, name);
                    try {
                        // Any exception from the copy or the scan shows "Error". The interstitial
                        // check below runs whether or not the copy succeeded.
                        copyImage(pathToGeneratedImage, dst);
                        MediaScannerConnection.scanFile(activity, new String[]{dst.toString()}, null, null);
                        c_2.c(activity, getResources().getString(R.string.imageSavedStr), 1, true).show();

                    } catch (Exception e) {
                        c_2.d(activity, "Error", 1, true).show();
                    }
                    if (com.google.firebase.i.a_2.a().d("save")) {
                        AdManager.getInstance().showInterstitial();
                    }
                } else {
                    c_2.b(activity, getResources().getString(R.string.convert_your_image), 1, true).show();
                }
            }
        });
    }

    public void setProgress(int progress) {
        // Ignored until startCreating has created a dialog or onCreateView has re-linked one.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public void startCreating(int maxProgress) {
        try {
            // maxProgress becomes the dialog's upper bound. A NullPointerException here, such as
            // from a detached fragment with no fragment manager, is only logged, and the run
            // continues without a visible dialog.
            progressDialog = ProgressDialogFragment.newInstance(maxProgress);
            progressDialog.setCancelListener(this);
            getFragmentManager().beginTransaction().add(progressDialog, "ProgressDialogFragment").commitAllowingStateLoss();
        } catch (NullPointerException e) {
            Log.e("tester", "startCreating: " + e.getMessage());
        }
    }
}
