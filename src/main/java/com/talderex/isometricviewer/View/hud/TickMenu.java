/*
 * Shows just two buttons in a bottom-centred table: one switches selection back to 3D and the
 * other confirms by calling prepareWorld. It takes the preference name and key from the WorldUtils
 * constants, and it skips buildButtons, so there is no movement pad.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.isometricviewer.camera.control.ZoomControls;

public class TickMenu extends BaseControlPanel {

    /**
     * The 3D and confirm buttons; controller must be a ZoomControls before a press.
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
                // Setting the selecting flag to false and flushing it saves the 3D choice before
                // stopZoomAll runs.
                Preferences prefs = Gdx.app.getPreferences(WorldUtils.DIMENSION_PREFS_NAME);
                prefs.putBoolean(WorldUtils.SELECTING_2D_KEY, false);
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
