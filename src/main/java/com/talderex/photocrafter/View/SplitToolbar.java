/*
 * Toolbar that gives any ActionMenuView child added through addView the full parent width, so the
 * menu spans the bar.
 */
package com.talderex.photocrafter.View;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SplitToolbar extends Toolbar {

    public SplitToolbar(Context context) {
        super(context);
    }

    public SplitToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplitToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {

        // Other children keep their params untouched; for the menu, the caller's params object is
        // changed in place.
        if (child instanceof ActionMenuView) {
            params.width = LayoutParams.MATCH_PARENT;
        }

        super.addView(child, params);
    }

}
