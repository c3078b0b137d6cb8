package viewutil;

import android.view.View;

/**
 * Window insets for views added after the layout got its own: a view added to a layout that
 * fits the system windows asks for the insets again, so it gets them too.
 */
public final class ViewFitHelper {

    private ViewFitHelper() {
    }

    public static void handleAddedView(View child) {
        if (child.isAttachedToWindow()) {
            child.requestApplyInsets();
        }
    }
}
