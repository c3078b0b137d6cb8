/*
 * Declares a CompoundButton subclass that adds no behaviour of its own, so its checked state and
 * its toggling on click come from CompoundButton, and each constructor only forwards to the
 * matching superclass constructor.
 */
package com.tencent.belnonor.apps.comment.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.RequiresApi;

/**
 * 带选中态的Button
 */
public class CheckedTextView extends CompoundButton {

    public CheckedTextView(Context context) {
        super(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument superclass constructor only exists from API 21, so this overload carries
     * the same requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
