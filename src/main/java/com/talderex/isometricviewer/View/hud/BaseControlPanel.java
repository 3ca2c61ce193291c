/*
 * Builds a full-screen scene2d stage holding a padded root table and a hidden cursor image, and
 * supplies the button factory and shared click counting that subclasses use to wire on-screen
 * buttons to a KeyControls controller. A button made by createButton reports through
 * ButtonActions: onHold runs on touch down with a running click count, and onRelease runs on touch
 * up. Subclasses add their buttons in their constructors. setController supplies the controller
 * the callbacks drive, and act must run each frame to update and draw the stage. showCursor and
 * hideCursor switch between the cursor and the button layout.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.TimeUtils;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.camera.control.KeyControls;

public abstract class BaseControlPanel {

    /**
     * Callbacks for one button: onHold gets how many presses in a row landed on this same button
     * within the double-click window, starting at 1.
     */
    protected interface ButtonActions {
        void onRelease();

        void onHold(int clicks);
    }

    /**
     * Receives every button callback; it is null until setController, and the buttons built in
     * this class skip their calls while it is null.
     */
    protected KeyControls controller;
    /**
     * Listeners of the previous and the current press; comparing them tells whether two presses in
     * a row hit the same button.
     */
    protected ClickListener lastPressed, currentPressed;
    /**
     * Click count and press time are shared by all buttons of one panel, so a press on any button
     * affects the next count.
     */
    private int clickCount;
    private long lastClickTime;
    /**
     * 300 ms window, in the nanoseconds returned by TimeUtils.nanoTime, within which a repeat
     * press on the same button raises the click count.
     */
    private long doubleClickNanos = 300000000L;
    /**
     * One thirteenth of the screen width when the panel is built; getWidth returns an int, so the
     * division truncates, e.g. 1080 / 13 gives 83.
     */
    protected final float buttonSize = Gdx.graphics.getWidth() / 13;
    private Stage stage;
    protected Table rootTable;
    private CursorImage cursor;

    public BaseControlPanel() {
        stage = new Stage();
        rootTable = new Table();
        rootTable.defaults().pad(10.0F);
        rootTable.setFillParent(true);
        stage.addActor(rootTable);

        cursor = new CursorImage(buttonSize);
        stage.addActor(cursor);

        // Centres the cursor by taking its origin, which CursorImage sets to half its size, off
        // the screen centre.
        cursor.setPosition(Gdx.graphics.getWidth() / 2 - cursor.getOriginX(),
                Gdx.graphics.getHeight() / 2 - cursor.getOriginY());
    }

    protected ImageButton.ImageButtonStyle createButtonStyle(String upId, String downId) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = Assets.getInstance().getDrawable(upId);
        style.down = Assets.getInstance().getDrawable(downId);
        return style;
    }

    protected ImageButton createButton(String upId, String downId, final ButtonActions actions) {
        ImageButton button = new ImageButton(createButtonStyle(upId, downId));
        button.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Example: two presses on one button 200 ms apart give onHold(1) then onHold(2); a
                // third press 400 ms later, or a press on another button, drops back to onHold(1).
                currentPressed = this;
                long now = TimeUtils.nanoTime();
                // a press on another button or after the double-click window restarts the count
                if (lastPressed == null ||
                        currentPressed == null ||
                        lastPressed != currentPressed ||
                        now - lastClickTime > doubleClickNanos) {
                    clickCount = 0;
                }
                clickCount++;
                lastClickTime = now;
                lastPressed = currentPressed;
                actions.onHold(clickCount);
                // Returning the ClickListener result lets scene2d deliver the matching touchUp,
                // and with it onRelease, to this listener.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                actions.onRelease();
                super.touchUp(event, x, y, pointer, button);
            }
        });
        return button;
    }

    /**
     * Lays out six buttons in three rows of a nested table whose cells default to buttonSize; each
     * press starts one controller motion with the click count and each release stops one.
     */
    protected void buildButtons() {

        Table table = new Table();
        table.defaults().size(buttonSize);
        rootTable.add(table).expand().fill();

        //TOP ROW
        table.add(createButton("topUp", "topDown", new ButtonActions() {
            @Override
            public void onRelease() {
                // Releasing the top button stops every motion, while holding it zooms in.
                if (controller != null) controller.stopAll();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomIn(clicks);
            }
        })).padLeft(buttonSize).expandY().fillY().bottom();

        table.add(createButton("flyupUp", "flyupDown", new ButtonActions() {
            @Override
            public void onRelease() {
                // This button starts moving forward on press and calls stopZoom on release.
                if (controller != null) controller.stopZoom();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startMoveForward(clicks);
            }
        })).top().right().expandX().fillX().colspan(3).bottom();

        //MIDDLE ROW
        table.row();
        // The negative left pad shifts this cell left by one button width.
        table.add(createButton("leftUp", "leftDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopMoveForward();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startZoomOut(clicks);
            }
        })).padLeft(-buttonSize);

        table.add(createButton("rightUp", "rightDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopMoveRight();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startPanUp(clicks);
            }
        })).left();

        table.add(createButton("flydownUp", "flydownDown", new ButtonActions() {
            @Override
            public void onRelease() {
                if (controller != null) controller.stopPan();
            }

            @Override
            public void onHold(int clicks) {
                if (controller != null) controller.startMoveRight(clicks);
            }
        })).top().right().expandX().fillX();

        //BOTTOM ROW
        table.row();
        table.add(createButton("bottomUp", "bottomDown", new ButtonActions() {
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

    /**
     * Advances all actors, which spins a visible cursor, applies the viewport and then draws; call
     * once per frame.
     */
    public void act(float delta) {
        stage.act(delta);
        stage.getViewport().apply();
        stage.draw();
    }

    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
    }

    public void setController(KeyControls controller) {
        this.controller = controller;
    }

    public Stage getStage() {
        return stage;
    }

    public void dispose() {
        if (stage != null) stage.dispose();
    }

    /**
     * Swaps the buttons for the spinning cursor; hideCursor reverses this and resets the cursor's
     * rotation.
     */
    public void showCursor() {
        cursor.showPointer();
        rootTable.setVisible(false);
    }

    public void hideCursor() {
        cursor.hidePointer();
        rootTable.setVisible(true);
    }
}
