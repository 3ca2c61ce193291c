/*
 * Builds an anonymous BaseControlPanel holding two buttons from createButton, taps them through
 * the panel's Stage and logs each onHold click count and each onRelease. Three quick taps on a
 * count 1, 2, 3, and a tap on b starts b at 1. Returning to a restarts a at 1, and a 350 ms pause
 * also restarts it.
 */
package com.talderex.isometricviewer.View.hud;

import static com.talderex.isometricviewer.Screen.Editor.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talderex.isometricviewer.WorldUtils.Mode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A button reports how many times it was pressed in a row, each within 0.3 s of the last. */
@RunWith(RobolectricTestRunner.class)
public class BaseControlPanelTest {

    @After
    public void tearDown() {
        end();
    }

    @Test
    public void quickPressesOnOneButtonAreCounted() {
        start(Mode.SELECTING);
        List<String> holds = new ArrayList<>();
        BaseControlPanel panel = new BaseControlPanel() {
            {
                for (String name : new String[] {"a", "b"})
                    rootTable.add(createButton("tickUp", "tickDown", new ButtonActions() {
                        public void onRelease() {
                            holds.add("up");
                        }

                        public void onHold(int clicks) {
                            holds.add(name + clicks);
                        }
                    }));
            }
        };
        panel.act(0);
        Stage stage = panel.getStage();
        for (String name : new String[] {"a", "a", "a", "b", "a", "wait", "a"}) {
            if (name.equals("wait")) {
                // 350 ms is longer than the 0.3 s window, so the next press on a begins a new run.
                sleep(350);
                continue;
            }
            // The root's first child is rootTable; a and b are its cells 0 and 1, in the order
            // they were added.
            Actor button = ((Table) stage.getRoot().getChild(0)).getChild(name.equals("a") ? 0 : 1);
            // A point 5 units inside the button is turned into screen coordinates, which
            // Stage.touchDown and touchUp expect.
            Vector2 p = stage.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(5, 5)));
            stage.touchDown((int) p.x, (int) p.y, 0, 0);
            stage.touchUp((int) p.x, (int) p.y, 0, 0);
        }
        // Each tap logs its click count before its up.
        assertEquals(Arrays.asList("a1", "up", "a2", "up", "a3", "up", "b1", "up", "a1", "up", "a1", "up"), holds);
        panel.dispose();
    }
}
