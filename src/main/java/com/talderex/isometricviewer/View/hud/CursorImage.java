package com.talderex.isometricviewer.View.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.talderex.isometricviewer.Utils.Assets;

public class CursorImage extends Image {

    public CursorImage(float size) {
        // Starts hidden and is shown by showPointer.
        super(Assets.getInstance().getDrawable("pickaxeic"));
        a(false);
        c(size, size);
        // Rotation happens around the image centre.
        e(size / 2, size / 2);
    }

    public void showPointer() {
        a(true);
    }

    public void hidePointer() {
        a(false);
        // Rotation is reset so the next showing starts upright.
        m(0.0F);
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        // spin while visible
        if (n()) n(-3.0F);
    }

}
