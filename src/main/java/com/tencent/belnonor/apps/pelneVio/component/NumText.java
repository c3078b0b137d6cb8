/*
 * Shows a five-digit counter as a row of five RollingTextBox views, each seeded with its own
 * random roll sequence. Call reset() first so every box loops, then setNumber(), which pads the
 * value and gives each box its target digit to settle on. A setNumber() made before reset() is
 * undone, because start() puts each box back into looping mode.
 */
package com.tencent.belnonor.apps.pelneVio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 流水数字
 */
public class NumText extends LinearLayout {

    /**
     * Boxes in left-to-right order; setNumber indexes this list by digit position.
     */
    private List<RollingTextBox> boxes = new ArrayList<>();

    public NumText(Context context) {
        this(context, null);
    }

    public NumText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumText(Context context, @Nullable AttributeSet attrs, int defStyleAttr, CharSequence text) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
        createBoxes();
    }

    private void createBoxes() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        for (int i = 0; i < 5; i++) {
            RollingTextBox rollingTextBox = new RollingTextBox(getContext());
            rollingTextBox.setConfig(new RollingTextBox.RollConfig().generate());
            this.addView(rollingTextBox, params);
            boxes.add(rollingTextBox);
        }
        requestLayout();
    }

    public void reset() {
        for (RollingTextBox box : boxes)
            box.start();
    }

    public void setNumber(String number) {

        // Blank input, or input longer than five characters, is ignored, and the boxes keep
        // rolling as before.
        if (StringUtil.isBlank(number) || number.length() > 5) {
            return;
        }
        // left-pad with zeros to five digits
        int padding = 5 - number.length();
        for (int i = 0; i < padding; i++) {
            number = "0" + number;
        }
        // Example: "42" becomes "00042", so the first three boxes settle on 0, the fourth on 4 and
        // the last on 2.
        for (int i = 0; i < 5; i++) {
            boxes.get(i).roll(String.valueOf(number.charAt(i)));
        }

    }

}
