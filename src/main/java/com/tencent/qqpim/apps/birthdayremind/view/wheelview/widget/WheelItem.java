package com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a WheelView: an optional image followed by a text, centred, of the fixed row height
 * WheelView lays its rows out with.
 */
public class WheelItem extends LinearLayout {

    /** Row height in dp; WheelView is exactly this times its visible count high. */
    static final int ITEM_HEIGHT_DP = 45;

    private ImageView imageView;
    private TextView textView;

    public WheelItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = dp2px(getContext(), ITEM_HEIGHT_DP);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

        imageView = new ImageView(getContext());
        imageView.setVisibility(View.GONE);
        int imageSize = dp2px(getContext(), 20);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageParams.rightMargin = dp2px(getContext(), 5);
        addView(imageView, imageParams);

        textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Shows the drawable resource resId before the text; 0 hides the image.
     */
    public void setImage(int resId) {
        if (resId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Text size in sp. */
    void setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
