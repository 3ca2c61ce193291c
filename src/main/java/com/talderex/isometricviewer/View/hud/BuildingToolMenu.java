package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.PanControls;

public class BuildingToolMenu extends BaseControlPanel {

    /**
     * All three buttons cast controller to PanControls with no null check.
     */
    public BuildingToolMenu() {
        Table table = new Table();
        rootTable.e(table).p().d().a(buttonSize).k();

        table.e(createButton("buildingupUp", "buildingupDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((PanControls)controller).stopPanLeft();
            }

            @Override
            public void onHold(int clicks) {
                ((PanControls)controller).startPanLeft(clicks);
            }
        })).a(buttonSize).g().k().r().f();

        // Release calls stopPanUp while hold calls startPanDown.
        table.e(createButton("buildingdownUp", "buildingdownDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((PanControls)controller).stopPanUp();
            }

            @Override
            public void onHold(int clicks) {
                ((PanControls)controller).startPanDown(clicks);
            }
        })).a(buttonSize).g().k();

        table.e(createButton("tickUp", "tickDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((PanControls)controller).prepareWorld();
            }
        })).a(buttonSize).g().k();
    }

}
