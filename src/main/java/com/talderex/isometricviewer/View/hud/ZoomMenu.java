/*
 * Panel laid out as a three-column grid: a minus button, a size label and a plus button on top, a
 * camera button spanning the middle row, and another minus, count label and plus at the bottom.
 * Every button casts the controller to CameraControls. The labels only show numbers and change
 * only through setSizeLabel and setCountLabel.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.camera.control.CameraControls;

public class ZoomMenu extends BaseControlPanel {

    private Label sizeLabel, countLabel;

    public ZoomMenu() {
        // White text in the asset font, shared by both labels.
        Label.LabelStyle labelStyle = new Label.LabelStyle(Assets.getInstance().getFont(), Color.WHITE);
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = Assets.getInstance().getDrawable("minusUp");
        buttonStyle.down = Assets.getInstance().getDrawable("minusDown");
        ImageButton.ImageButtonStyle plusStyle = new ImageButton.ImageButtonStyle();
        plusStyle.up = Assets.getInstance().getDrawable("plusUp");
        plusStyle.down = Assets.getInstance().getDrawable("plusDown");


        Table table = new Table();
        // Each cell defaults to buttonSize and may grow to fill spare space.
        table.defaults().size(buttonSize).expand().fill();
        rootTable.add(table).center().expand().fill();

        // Top minus: pressing calls stopTiltDown, releasing calls stopSpin.
        table.add(createButton("minusUp", "minusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).stopSpin();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopTiltDown();
            }
        })).right().top();

        // Shows 256 until setSizeLabel replaces it.
        sizeLabel = new Label("256", labelStyle);
        sizeLabel.setAlignment(Align.center); // centered
        table.add(sizeLabel).center().top();

        // Top plus: pressing calls stopMoveLeft, releasing calls stopMoveUp.
        table.add(createButton("plusUp", "plusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).stopMoveUp();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopMoveLeft();
            }
        })).left().top();

        table.row();

        // Spans all three columns so it has a row to itself; pressing calls prepareWorld.
        table.add(createButton("cameraUp", "cameraDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls) controller).prepareWorld();
            }
        })).center().right().colspan(3);

        table.row();

        // Bottom minus: pressing calls stopSpinLeft, releasing calls stopSpinRight.
        table.add(createButton("minusUp", "minusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).stopSpinRight();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopSpinLeft();
            }
        })).right().bottom();

        // Shows 0 until setCountLabel replaces it.
        countLabel = new Label("0", labelStyle);
        countLabel.setAlignment(Align.center); // centered
        table.add(countLabel).center().bottom();

        // Bottom plus: pressing calls stopCameraAll, releasing calls adjustRenderRadius.
        table.add(createButton("plusUp", "plusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).adjustRenderRadius();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopCameraAll();
            }
        })).left().bottom();
    }

    /**
     * Shows the value as decimal text in the top label, e.g. 128 becomes "128".
     */
    public void setSizeLabel(int value) {
        sizeLabel.setText(Integer.toString(value));
    }

    /**
     * Shows the value as decimal text in the bottom label.
     */
    public void setCountLabel(int value) {
        countLabel.setText(Integer.toString(value));
    }
}
