/*
 * RelativeLayout that keeps the Context it was built with in a protected field for subclasses;
 * each constructor forwards to the platform and stores it.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QRelativeLayout extends RelativeLayout {
    protected Context context;

    public QRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public QRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public QRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
