/*
 * A FrameLayout that offers window insets to its children again after the standard dispatch, and
 * hands every newly added child to ViewFitHelper. Both behaviours hook into stock ViewGroup entry
 * points, so the class works wherever a plain FrameLayout would.
 */
package com.tencent.flutter.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import viewutil.ViewFitHelper;

public class FitSystemWindowFrameLayout extends FrameLayout {

    public FitSystemWindowFrameLayout(Context context) {
        super(context);
    }

    public FitSystemWindowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemWindowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FitSystemWindowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // Super runs the normal ViewGroup dispatch first, and its result is what gets returned
        // when there are no children or the incoming insets are already consumed.
        WindowInsets consumed = super.dispatchApplyWindowInsets(insets);
        // Make sure children have a chance to consume insets.
        if (!insets.isConsumed()) {
            final int childCount = getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                // Each child receives the original insets object, not the previous child's result,
                // and consumed is overwritten on every pass, so with children present the method
                // returns the last child's result.
                consumed = getChildAt(childIndex).dispatchApplyWindowInsets(insets);
            }
        }
        return consumed;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The other ViewGroup addView overloads all end up in this one, so a child added through
        // any of them reaches the helper, and only after super has attached it.
        ViewFitHelper.handleAddedView(child);
    }

}
