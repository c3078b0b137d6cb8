/*
 * Pairs a button text color with a background resource id for each look of the app card's action
 * button. The holders copy both fields onto their button in showButton.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.graphics.Color;

import com.tencent.belnonor.R;

/**
 * Button style enum in app small card.
 *
 */
public enum ButtonStyle {
    //@formatter:off
    NORMAL(Color.WHITE, R.color.obterel_button_backgroundcolor),
    BORDER(Color.parseColor("#728fde"), R.drawable.obterel_button_borderbg),
    ERROR(Color.WHITE, R.color.obterel_button_fail_bg);
    //@formatter:on

    public int textColor;
    public int bgResource;

    private ButtonStyle(int textColor, int bgResource) {
        this.textColor = textColor;
        this.bgResource = bgResource;
    }
}
