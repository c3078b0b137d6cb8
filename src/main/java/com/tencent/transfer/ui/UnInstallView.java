package com.tencent.transfer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One face of a FlipLayout card; the card's layout puts the face's views in it.
 */
public class UnInstallView extends FrameLayout {

    public UnInstallView(Context context) {
        super(context);
    }

    public UnInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
