package app.share;

import android.view.View;

import common.display.ScreenUtil;

/**
 * Fits a page into a window that draws under the status bar.
 */
public class ViewInjector {

    /**
     * Moves the content of the page's root view below the status bar by adding the status bar's
     * height to its top padding. Call it once per inflated view.
     */
    public static void inject(View rootView) {
        if (rootView == null) {
            return;
        }
        int statusBarHeight = ScreenUtil.getStatusBarHeight(rootView.getContext());
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + statusBarHeight,
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }
}
