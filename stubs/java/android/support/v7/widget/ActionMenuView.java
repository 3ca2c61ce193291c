package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's v7 ActionMenuView (outside code not served by any registry):
 * a thin subclass of the framework ActionMenuView.
 * SplitToolbar's instanceof never holds for it: the framework Toolbar adds framework ActionMenuViews.
 */
public class ActionMenuView extends android.widget.ActionMenuView {

    public ActionMenuView(Context context) {
        super(context);
    }
}
