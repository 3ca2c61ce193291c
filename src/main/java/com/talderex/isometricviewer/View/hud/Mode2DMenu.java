package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.RotateControls;

public class Mode2DMenu extends BaseControlPanel {

    /**
     * Combines the building grid with a secondary column. These handlers cast controller without a
     * null check, so a controller must be set and must be a RotateControls before any press.
     */
    public Mode2DMenu() {
        buildBuildingMenu();

        rootTable.as();

        Table secondaryTable = new Table();
        rootTable.e(secondaryTable).g().k().a(buttonSize);

        // The rotate button does its work on press; release does nothing.
        secondaryTable.e(createButton("rotateUp", "rotateDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((RotateControls) controller).stopRotateRight();
            }
        })).a(buttonSize);

        secondaryTable.e(createButton("up3d", "down3d", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                // The setting is written to the dimensionPrefs preference store.
                Preferences prefs = Gdx.a.a("dimensionPrefs");
                prefs.a("placing2d", false);
                // It is flushed right away so the choice lasts across restarts.
                prefs.c(); //commit (save param on disk)
                ((RotateControls)controller).stopRotateAll();
            }
        })).a(buttonSize);

        secondaryTable.e(createButton("tickUp", "tickDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((RotateControls) controller).prepareWorld();
            }
        })).a(buttonSize);
    }

    /**
     * A smaller form of the shared grid, placed in the root table's first row.
     */
    private void buildBuildingMenu() {

        Table table = new Table();
        table.au().a(buttonSize);
        rootTable.e(table).p().k().i();

        //UPPER ROW
        table.e(createButton("buildingupUp", "buildingupDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopAll();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomIn(clicks);
            }
        })).t(buttonSize);

        //MIDDLE ROW
        table.as();
        table.e(createButton("buildingLeftUp", "buildingLeftDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopPanForward();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomOut(clicks);
            }
        })).i();

        table.e(createButton("buildingRightUp", "buildingRightDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopPanRight();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startPanUp(clicks);
            }
        }));

        //BOTTOM
        table.as();
        table.e(createButton("buildingdownUp", "buildingdownDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopRotate();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startRotateLeft(clicks);
            }
        })).t(buttonSize);
    }

}
