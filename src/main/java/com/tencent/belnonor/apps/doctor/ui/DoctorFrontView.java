/*
 * Front face of the flip card: a text view whose constructors all apply one fixed look, centered
 * white 17-dp text on the rounded gray background in a 325x75-dp box. The sizes are converted from
 * dp to raw pixels, so the text ignores the system font scale.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;

public class DoctorFrontView extends TextView {

    public DoctorFrontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    public DoctorFrontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public DoctorFrontView(Context context) {
        super(context);
        applyStyle();
    }

    public void applyStyle() {
        setGravity(Gravity.CENTER);
        setWidth(ScreenUtil.dpToPx(325));
        setHeight(ScreenUtil.dpToPx(75));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(17));
        setTextColor(0xffffffff);
        setBackgroundResource(R.drawable.gray_round_shape);
    }

}
