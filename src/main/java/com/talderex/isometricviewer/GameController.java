/*
 * The calls a screen uses to reach its host game: adding and removing input processors, swapping
 * the control panel and the screen, and sending messages, placement results, save and exit events
 * out to the launcher.
 */
package com.talderex.isometricviewer;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;

public interface GameController {
    void setToolMode(int topMost);

    void onExit();

    void finishWithResult(int x, int z, int width, int depth, int layers);

    void addInputProcessor(InputProcessor processor);

    void setControlPanel(BaseControlPanel view);

    void showMessage(String message);

    void showMessageWithCode(String message, int code);

    void removeInputProcessor(InputProcessor processor);

    void switchScreen(Screen screen);

    String getSavedName();

    void onSave();
}
