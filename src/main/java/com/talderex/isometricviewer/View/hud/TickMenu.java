package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.camera.control.ZoomControls;

public class TickMenu extends BaseControlPanel {

    /**
     * A single confirm button; controller must be a ZoomControls before the press.
     */
    public TickMenu() {
        Table table = new Table();
        rootTable.add(table).expand().fill().center().bottom().size(buttonSize);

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
