/*
 * Lists the calls the game makes into its hosting Android activity: dialogs, toasts, native heap
 * figures, the cache array path, opening a video and finishing with or without a result.
 * AndroidLauncher implements it.
 */
package com.talderex.isometricviewer;

public interface LauncherCallbacks {
    boolean isFinished();
    void showBuildingNotInstalledDialog();
    long getNativeHeapSizeKb();
    void showFatalError();
    void showToast(String text, int type);
    void showMaxHeightToast(int chunks);
    void finishWithResult(int bottomY, int topY, int chunksOnY, int chunksOnX, int worldTop);
    void showDbCorruptedDialog();
    void openYoutube(String id);
    void showErrorToast(String text);
    void showDoneAndFinish();
    String getArrayPath();
    void recordStatus(String status);
    long getNativeHeapAllocatedKb();
}
