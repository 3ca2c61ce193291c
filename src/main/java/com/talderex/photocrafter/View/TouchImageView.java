package com.talderex.photocrafter.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Fallback preview shown in place of the tiled image view when that one fails to load the image.
 */
public class TouchImageView extends ImageView {

    /**
     * The (Context, AttributeSet) constructor is the one used when the view is inflated from a
     * layout.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
