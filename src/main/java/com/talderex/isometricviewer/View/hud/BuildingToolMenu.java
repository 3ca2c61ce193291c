/*
 * Shows a bottom row of three buttons that drive a PanControls controller: the first pans left
 * while held, the second starts panning down, and the tick button calls prepareWorld. It does not
 * call buildButtons, so these three are its only buttons, and every callback casts the controller,
 * so the one given to setController has to be a PanControls.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.PanControls;

public class BuildingToolMenu extends BaseControlPanel {

    public BuildingToolMenu() {
        Table table = new Table();
        rootTable.add(table).expand().fill().size(buttonSize).bottom();

        table.add(createButton("buildingupUp", "buildingupDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((PanControls)controller).stopPanLeft();
            }

            @Override
            public void onHold(int clicks) {
                ((PanControls)controller).startPanLeft(clicks);
            }
        })).size(buttonSize).center().bottom().expandY().fillY();

        // Pressing starts panning down, while releasing calls stopPanUp.
        table.add(createButton("buildingdownUp", "buildingdownDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((PanControls)controller).stopPanUp();
            }

            @Override
            public void onHold(int clicks) {
                ((PanControls)controller).startPanDown(clicks);
            }
        })).size(buttonSize).center().bottom();

        table.add(createButton("tickUp", "tickDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((PanControls)controller).prepareWorld();
            }
        })).size(buttonSize).center().bottom();
    }

}
