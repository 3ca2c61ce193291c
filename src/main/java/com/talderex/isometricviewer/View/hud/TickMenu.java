package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.ZoomControls;

public class TickMenu extends BaseControlPanel {

    /**
     * A single confirm button; controller must be a ZoomControls before the press.
     */
    public TickMenu() {
        Table table = new Table();
        rootTable.add(table).expand().fill().center().bottom().size(buttonSize);

        table.add(createButton("up3d", "down3d", new ButtonActions() {
            @Override
            public void onRelease() {

            }

            @Override
            public void onHold(int clicks) {
                Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");
                prefs.putBoolean("selecting2d", false);
                prefs.flush(); //commit (save param on disk)
                ((ZoomControls)controller).stopZoomAll();
            }
        })).size(buttonSize);

        table.add(createButton("tickUp", "tickDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((ZoomControls)controller).prepareWorld();
            }
        })).size(buttonSize);
    }
}
