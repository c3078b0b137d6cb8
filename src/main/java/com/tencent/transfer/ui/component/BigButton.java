package com.tencent.transfer.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.tencent.belnonor.R;

/**
 * The wide button at the bottom of the transfer's selection screens. Its look tells its state:
 * green starts the transfer, blue confirms a selection, white goes back, grey is disabled.
 */
public class BigButton extends Button {

    public BigButton(Context context) {
        super(context);
    }

    public BigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void show(String text, int backgroundColorId, int textColorId, boolean enabled) {
        setText(text);
        setBackgroundColor(getResources().getColor(backgroundColorId));
        setTextColor(getResources().getColor(textColorId));
        setEnabled(enabled);
    }

    public void setGreenButton(String text) {
        show(text, R.color.common_green, R.color.white, true);
    }

    public void setBlueButton(String text) {
        show(text, R.color.common_light_blue, R.color.white, true);
    }

    public void setWhiteButton(String text) {
        show(text, R.color.white, R.color.common_text, true);
    }

    public void setDisableButton(String text) {
        show(text, R.color.common_gray, R.color.white, false);
    }
}
