package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.b.i;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.camera.control.CameraControls;

public class ZoomMenu extends BaseControlPanel {

    private Label sizeLabel, countLabel;

    public ZoomMenu() {
        // Label text is drawn in a fixed library colour constant.
        Label.LabelStyle labelStyle = new Label.LabelStyle(Assets.getInstance().getFont(), Color.c);
        // These two styles are never used below, because createButton builds its own.
        i.a_2 buttonStyle = new i.a_2();
        buttonStyle.a = Assets.getInstance().getDrawable("minusUp");
        buttonStyle.b = Assets.getInstance().getDrawable("minusDown");
        i.a_2 plusStyle = new i.a_2();
        plusStyle.a = Assets.getInstance().getDrawable("plusUp");
        plusStyle.b = Assets.getInstance().getDrawable("plusDown");


        Table table = new Table();
        table.au().a(buttonSize).p().d();
        rootTable.e(table).g().p().d();

        // Layout has three rows: the first row holds minus, the size label and plus; the second
        // holds the camera button across three columns; the third holds minus, the count label and
        // plus.
        table.e(createButton("minusUp", "minusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).stopSpin();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopTiltDown();
            }
        })).l().h();

        // The starting text shows until setSizeLabel is called.
        sizeLabel = new Label("256", labelStyle);
        // Alignment value 1 centres the text.
        sizeLabel.e(1); // centered
        table.e(sizeLabel).g().h();

        table.e(createButton("plusUp", "plusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).stopMoveUp();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopMoveLeft();
            }
        })).i().h();

        table.as();

        table.e(createButton("cameraUp", "cameraDown", new ButtonActions() {
            @Override
            public void onRelease() {
                //empty
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls) controller).prepareWorld();
            }
        })).g().l().b(3);

        table.as();

        table.e(createButton("minusUp", "minusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).stopSpinRight();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopSpinLeft();
            }
        })).l().k();

        countLabel = new Label("0", labelStyle);
        countLabel.e(1); // centered
        table.e(countLabel).g().k();

        // In this button, release adjusts the render radius while hold stops all camera motion.
        table.e(createButton("plusUp", "plusDown", new ButtonActions() {
            @Override
            public void onRelease() {
                ((CameraControls)controller).adjustRenderRadius();
            }

            @Override
            public void onHold(int clicks) {
                ((CameraControls)controller).stopCameraAll();
            }
        })).i().k();
    }

    /**
     * Updates only the text; the layout is not rebuilt.
     */
    public void setSizeLabel(int value) {
        sizeLabel.a((CharSequence) Integer.toString(value));
    }

    public void setCountLabel(int value) {
        countLabel.a((CharSequence) Integer.toString(value));
    }
}
