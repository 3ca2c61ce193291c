/*
 * Pickaxe image that starts hidden, sized as a square with its origin at its centre so it spins in
 * place, turning three degrees clockwise on each act call while visible.
 */
package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talderex.isometricviewer.Utils.Assets;

public class CursorImage extends Image {

    public CursorImage(float size) {
        super(Assets.getInstance().getDrawable("pickaxeic"));
        setVisible(false);
        setSize(size, size);
        setOrigin(size / 2, size / 2);
    }

    public void showPointer() {
        setVisible(true);
    }

    public void hidePointer() {
        setVisible(false);
        setRotation(0.0F);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // spin while visible
        if (isVisible()) rotateBy(-3.0F);
    }

}
