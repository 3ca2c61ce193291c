package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.b.i;
import com.badlogic.gdx.scenes.scene2d.c.e;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.TimeUtils;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.camera.control.KeyControls;

public abstract class BaseControlPanel {

    /**
     * Callback pair for a button: onHold runs on touch-down with the running click count, and
     * onRelease runs on touch-up.
     */
    protected interface ButtonActions {
        void onRelease();

        void onHold(int clicks);
    }

    protected KeyControls controller;
    protected e lastPressed, currentPressed;
    private int clickCount;
    private long lastClickTime;
    /**
     * Window for a double click: 300000000 ns is 0.3 s.
     */
    private long doubleClickNanos = 300000000L;
    /**
     * Buttons are one thirteenth of the screen size used here.
     */
    protected final float buttonSize = Gdx.b.d() / 13;
    private Stage stage;
    protected Table rootTable;
    private CursorImage cursor;

    public BaseControlPanel() {
        stage = new Stage();
        rootTable = new Table();
        rootTable.au().r(10.0F);
        rootTable.l(true);
        stage.b(rootTable);

        cursor = new CursorImage(buttonSize);
        stage.b(cursor);

        // Places the cursor centred on the screen.
        cursor.a(Gdx.b.d() / 2 - cursor.y(),
                Gdx.b.e() / 2 - cursor.z());
    }

    protected i.a_2 createButtonStyle(String upId, String downId) {
        i.a_2 style = new i.a_2();
        style.a = Assets.getInstance().getDrawable(upId);
        style.b = Assets.getInstance().getDrawable(downId);
        return style;
    }

    protected i createButton(String upId, String downId, final ButtonActions actions) {
        i button = new i(createButtonStyle(upId, downId));
        button.a(new e() {
            @Override
            public boolean a(InputEvent event, float x, float y, int pointer, int button) {
                // Each button has its own listener instance, so comparing listeners tells presses
                // on different buttons apart.
                currentPressed = this;
                long now = TimeUtils.a();
                // a press on another button or after the double-click window restarts the count
                if (lastPressed == null ||
                        currentPressed == null ||
                        lastPressed != currentPressed ||
                        now - lastClickTime > doubleClickNanos) {
                    // The count restarts at 0 and is raised right after, so the first press
                    // reports 1 and a quick repeat reports 2.
                    clickCount = 0;
                }
                clickCount++;
                lastClickTime = now;
                lastPressed = currentPressed;
                actions.onHold(clickCount);
                return super.a(event, x, y, pointer, button);
            }

            @Override
            public void b(InputEvent event, float x, float y, int pointer, int button) {
                actions.onRelease();
                super.b(event, x, y, pointer, button);
            }
        });
        return button;
    }

    /**
     * Builds the shared directional grid of three rows. Handlers check for a null controller, so
     * presses before setController do nothing.
     */
    protected void buildButtons() {

        Table table = new Table();
        table.au().a(buttonSize);
        rootTable.e(table).p().d();

        //TOP ROW
        table.e(createButton("topUp", "topDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopAll();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomIn(clicks);
            }
        })).t(buttonSize).r().f().k();

        table.e(createButton("flyupUp", "flyupDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopZoom();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startPanForward(clicks);
            }
        })).h().l().q().e().b(3).k();

        //MIDDLE ROW
        table.as();
        table.e(createButton("leftUp", "leftDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopPanForward();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomOut(clicks);
            }
        })).t(-buttonSize);

        table.e(createButton("rightUp", "rightDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopPanRight();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startPanUp(clicks);
            }
        })).i();

        table.e(createButton("flydownUp", "flydownDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopPan();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startPanRight(clicks);
            }
        })).h().l().q().e();

        //BOTTOM ROW
        table.as();
        table.e(createButton("bottomUp", "bottomDown", new ButtonActions() {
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

    /**
     * Advances the stage, applies its viewport and then draws, in that order.
     */
    public void act(float delta) {
        stage.a(delta);
        stage.k().e();
        stage.a();
    }

    public void resize(int width, int height) {
        stage.k().a(width, height);
    }

    public void setController(KeyControls controller) {
        this.controller = controller;
    }

    public Stage getStage() {
        return stage;
    }

    public void dispose() {
        if (stage != null) stage.g();
    }

    public void showCursor() {
        cursor.showPointer();
        // The button table and the cursor switch visibility: showing the cursor hides the buttons,
        // and hiding it shows them.
        rootTable.a(false);
    }

    public void hideCursor() {
        cursor.hidePointer();
        rootTable.a(true);
    }
}
