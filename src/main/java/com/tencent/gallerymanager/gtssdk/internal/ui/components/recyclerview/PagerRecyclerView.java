/*
 * A RecyclerView that keeps an OnPageEndListener supplied through setOnPageEndListener. Both
 * constructors call the shared init hook after the superclass has finished its setup.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.recyclerview;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

public class PagerRecyclerView extends RecyclerView {
    private static final String TAG = "PagerRecyclerView";

    public interface OnPageEndListener {
    }

    private OnPageEndListener onPageEndListener;

    public PagerRecyclerView(Context context) {
        super(context);
        init();
    }

    public void setOnPageEndListener(OnPageEndListener onPageEndListener) {
        // Replaces any earlier listener; passing null clears it.
        this.onPageEndListener = onPageEndListener;
    }

    public PagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }
}
