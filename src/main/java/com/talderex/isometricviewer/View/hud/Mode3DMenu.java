/*
 * Panel for 3D placing: the buildButtons pad plus a second row of five buttons that cast the
 * controller to ViewControls. The first two start viewing left and right on press, and on release
 * call stopViewLeft and stopViewUp. The rotate button calls stopViewDown on press, the 2D button
 * stores placing2d as true in dimensionPrefs and calls stopViewAll, and the tick button calls
 * prepareWorld.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.ViewControls;

public class Mode3DMenu extends BaseControlPanel {

    public Mode3DMenu() {
        buildButtons();

        // A new root row places the secondary table under the pad, centred at the bottom.
        rootTable.row();

        Table secondaryTable = new Table();
        rootTable.add(secondaryTable).center().bottom().size(buttonSize);

        secondaryTable.add(createButton("buildingupUp", "buildingupDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((ViewControls)controller).stopViewLeft();
            }

            @Override
            public void onHold(int clicks) {
                ((ViewControls)controller).startViewLeft(clicks);
            }
        })).size(buttonSize);

        secondaryTable.add(createButton("buildingdownUp", "buildingdownDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((ViewControls)controller).stopViewUp();
            }

            @Override
            public void onHold(int clicks) {
                ((ViewControls)controller).startViewRight(clicks);
            }
        })).size(buttonSize);

        secondaryTable.add(createButton("rotateUp", "rotateDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((ViewControls)controller).stopViewDown();
            }
        })).size(buttonSize);

        secondaryTable.add(createButton("up2d", "down2d", new ButtonActions() {
            @Override
            public void onRelease() {

            }

            @Override
            public void onHold(int clicks) {
                // The counterpart of the 3D button in Mode2DMenu: writing true and flushing it
                // records the switch to 2D placing before the controller call.
                Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");
                prefs.putBoolean("placing2d", true);
                prefs.flush(); //commit (save param on disk)
                ((ViewControls)controller).stopViewAll();
            }
        })).size(buttonSize);

        secondaryTable.add(createButton("tickUp", "tickDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((ViewControls) controller).prepareWorld();
            }
        })).size(buttonSize);
    }
}
