/*
 * Panel for selecting: the buildButtons pad plus a row with a 2D button and a tick button, both
 * casting the controller to ZoomControls. The 2D button sets selecting2d to true in
 * dimensionPrefs, flushes it, then calls stopZoomAll; the tick button calls prepareWorld on press.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.ZoomControls;

public class SelectionMenu extends BaseControlPanel {

    public SelectionMenu() {
        buildButtons();

        // The secondary table goes in its own root row, centred below the pad.
        rootTable.row();

        Table secondaryTable = new Table();
        rootTable.add(secondaryTable).center().bottom().size(buttonSize);

        secondaryTable.add(createButton("up2d", "down2d", new ButtonActions() {
            @Override
            public void onRelease() {

            }

            @Override
            public void onHold(int clicks) {
                Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");
                prefs.putBoolean("selecting2d", true);
                prefs.flush(); //commit (save param on disk)
                ((ZoomControls)controller).stopZoomAll();
            }
        })).size(buttonSize);

        secondaryTable.add(createButton("tickUp", "tickDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((ZoomControls) controller).prepareWorld();
            }
        })).size(buttonSize);
    }

}
