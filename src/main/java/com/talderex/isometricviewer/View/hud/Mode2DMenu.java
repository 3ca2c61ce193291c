/*
 * Panel for 2D placing: a four-button pad anchored bottom left drives the base KeyControls with
 * null checks, and a second row holds rotate, switch-to-3D and tick buttons that cast the
 * controller to RotateControls. The switch-to-3D button writes placing2d as false into the
 * dimensionPrefs preferences and flushes them before calling stopRotateAll, so the choice lasts
 * across runs. It builds its own pad instead of calling buildButtons, so the two fly buttons of
 * that layout are absent.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.RotateControls;

public class Mode2DMenu extends BaseControlPanel {

    public Mode2DMenu() {
        buildBuildingMenu();

        // A new root row puts the secondary buttons below the pad.
        rootTable.row();

        Table secondaryTable = new Table();
        rootTable.add(secondaryTable).center().bottom().size(buttonSize);

        // Pressing calls stopRotateRight; release does nothing.
        secondaryTable.add(createButton("rotateUp", "rotateDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((RotateControls) controller).stopRotateRight();
            }
        })).size(buttonSize);

        secondaryTable.add(createButton("up3d", "down3d", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                // Preferences are fetched by name on each press, so the flag is shared with
                // anything else that reads dimensionPrefs.
                Preferences prefs = Gdx.app.getPreferences("dimensionPrefs");
                prefs.putBoolean("placing2d", false);
                prefs.flush(); //commit (save param on disk)
                ((RotateControls)controller).stopRotateAll();
            }
        })).size(buttonSize);

        // Calls prepareWorld on press only.
        secondaryTable.add(createButton("tickUp", "tickDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((RotateControls) controller).prepareWorld();
            }
        })).size(buttonSize);
    }

    /**
     * Arranges four building buttons as top, left and right, and bottom in cells defaulting to
     * buttonSize; each makes the same controller calls as its match in buildButtons: zoom in and
     * stop all, zoom out and stop forward, pan up and stop right, move left and stop rotate.
     */
    private void buildBuildingMenu() {

        Table table = new Table();
        table.defaults().size(buttonSize);
        rootTable.add(table).expand().bottom().left();

        //UPPER ROW
        table.add(createButton("buildingupUp", "buildingupDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopAll();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomIn(clicks);
            }
        })).padLeft(buttonSize);

        //MIDDLE ROW
        table.row();
        table.add(createButton("buildingLeftUp", "buildingLeftDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopMoveForward();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomOut(clicks);
            }
        })).left();

        table.add(createButton("buildingRightUp", "buildingRightDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopMoveRight();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startPanUp(clicks);
            }
        }));

        //BOTTOM
        table.row();
        table.add(createButton("buildingdownUp", "buildingdownDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopRotate();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startMoveLeft(clicks);
            }
        })).padLeft(buttonSize);
    }

}
