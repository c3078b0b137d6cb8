/*
 * LinearLayout base for the mission rows, holding the Mission shown in the row in a public field.
 * Its constructors only forward to LinearLayout, and subclasses inflate their own layouts.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.belnonor.apps.health.missions.Mission;

public class BaseMissionBlock extends LinearLayout{
    public Mission mission;

    public BaseMissionBlock(Context context) {
        super(context);
    }

    public BaseMissionBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMissionBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
