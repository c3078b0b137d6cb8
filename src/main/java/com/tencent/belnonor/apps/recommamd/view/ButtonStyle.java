/*
 * Button looks used by AppViewHolder: each constant pairs a text colour with a background
 * resource, a colour for NORMAL and ERROR and a drawable for BORDER.
 */
package com.tencent.belnonor.apps.recommamd.view;

import android.graphics.Color;

import com.tencent.belnonor.R;

/**
 * 按钮样式
 */
public enum ButtonStyle {

    NORMAL(Color.WHITE, R.color.obterel_button_backgroundcolor), BORDER(Color.parseColor("#728fde"), R.drawable.obterel_button_borderbg), ERROR(
            Color.WHITE, R.color.obterel_button_fail_bg);

    public int color;

    public int backgroundRes;

    ButtonStyle(int color, int backgroundRes) {
        this.color = color;
        this.backgroundRes = backgroundRes;
    }
}
