/*
 * ScrollView that passes each change of scroll position, with the new and old offsets unchanged,
 * to one optional listener.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DataManagementScrollView extends ScrollView {
    /**
     * Only one listener is held; setting another replaces it, and null stops the callbacks.
     */
    private OnScrollChangedListener listener;

    public void setOnScrollChanged(final OnScrollChangedListener list) {
        this.listener = list;
    }

    public DataManagementScrollView(final Context context) {
        super(context);
    }

    public DataManagementScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DataManagementScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // super runs first so the ScrollView finishes its own handling before the listener sees
        // the offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public static interface OnScrollChangedListener {
        /**
         * l and t are the new horizontal and vertical offsets, and oldl and oldt the previous
         * ones.
         */
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
