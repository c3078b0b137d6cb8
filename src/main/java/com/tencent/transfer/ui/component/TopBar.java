package com.tencent.transfer.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * Title bar of the older screens, placed in their layouts and filled from code: a back button on
 * the left, a title (centred unless setLeftTitleTextId puts it on the left), a button on the
 * right with a red dot beside it, an "all checked" button (its word on the colour or image the
 * screen gives it) on the right for the selection lists, and a pair of tab buttons in the middle.
 * Everything but the title starts hidden; the setters show what a screen uses. The title view has
 * the id R.id.topBarTitle, so screens may also reach it with findViewById.
 */
public class TopBar extends RelativeLayout {

    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private ImageView redDot;
    private TextView allCheckButton;
    private LinearLayout centerButtons;
    private Button centerButtonLeft;
    private Button centerButtonRight;

    public TopBar(Context context) {
        super(context);
        initViews();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        int margin = dp(8);

        // The title spans the bar's width, centred in its height, and only aligns its text, so the
        // buttons added after it stay on top and receive the touches (a bar laid out to wrap its
        // content keeps a bar's height).
        titleView = new TextView(context);
        titleView.setId(R.id.topBarTitle);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(dp(56), 0, dp(56), 0);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_VERTICAL);
        addView(titleView, titleParams);
        setMinimumHeight(dp(48));

        leftButton = new Button(context);
        leftButton.setId(R.id.custom_topbar_btn_left);
        leftButton.setText(R.string.goback);
        leftButton.setVisibility(View.GONE);
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        leftParams.leftMargin = margin;
        addView(leftButton, leftParams);

        rightButton = new Button(context);
        rightButton.setId(R.id.rightButton);
        rightButton.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        rightParams.rightMargin = margin;
        addView(rightButton, rightParams);

        // The dot sits on the top right corner of the right button.
        redDot = new ImageView(context);
        redDot.setImageResource(R.drawable.red_dot);
        redDot.setVisibility(View.GONE);
        LayoutParams dotParams = new LayoutParams(dp(8), dp(8));
        dotParams.addRule(ALIGN_PARENT_RIGHT);
        dotParams.addRule(ALIGN_PARENT_TOP);
        dotParams.rightMargin = margin;
        dotParams.topMargin = margin;
        addView(redDot, dotParams);

        // The screens give it a colour for its two states: the colour fills it behind its word.
        allCheckButton = new TextView(context);
        allCheckButton.setText(R.string.select_all);
        allCheckButton.setTextColor(0xFFFFFFFF);
        allCheckButton.setPadding(margin, margin / 2, margin, margin / 2);
        allCheckButton.setVisibility(View.GONE);
        LayoutParams checkParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        checkParams.addRule(ALIGN_PARENT_RIGHT);
        checkParams.addRule(CENTER_VERTICAL);
        checkParams.rightMargin = margin;
        addView(allCheckButton, checkParams);

        centerButtons = new LinearLayout(context);
        centerButtons.setOrientation(LinearLayout.HORIZONTAL);
        centerButtons.setVisibility(View.GONE);
        centerButtonLeft = new Button(context);
        centerButtonRight = new Button(context);
        centerButtons.addView(centerButtonLeft, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        centerButtons.addView(centerButtonRight, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams centerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerButtons, centerParams);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static int visibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Shows or hides the left button and sets its click listener.
     */
    public void setLeftButton(boolean visible, View.OnClickListener listener) {
        leftButton.setVisibility(visibility(visible));
        leftButton.setOnClickListener(listener);
    }

    /**
     * As setLeftButton(visible, listener), with the button's background drawable.
     */
    public void setLeftButton(boolean visible, View.OnClickListener listener, int backgroundRes) {
        setLeftButton(visible, listener);
        leftButton.setBackgroundResource(backgroundRes);
    }

    public void setLeftButtonText(int textRes) {
        leftButton.setText(textRes);
    }

    public void setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
    }

    /**
     * Shows or hides the right button and sets its click listener.
     */
    public void setRightButton(boolean visible, View.OnClickListener listener) {
        rightButton.setVisibility(visibility(visible));
        rightButton.setOnClickListener(listener);
    }

    /**
     * As setRightButton(visible, listener), with the button's background drawable.
     */
    public void setRightButton(boolean visible, View.OnClickListener listener, int backgroundRes) {
        setRightButton(visible, listener);
        rightButton.setBackgroundResource(backgroundRes);
    }

    public void setRightButtonText(int textRes) {
        rightButton.setText(textRes);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    /**
     * Puts the drawable left of the right button's text; 0 removes it.
     */
    public void setRightButtonDrawableLeft(int drawableRes) {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    /**
     * Enables or disables the left and the right button.
     */
    public void setButtonEnabled(boolean leftEnabled, boolean rightEnabled) {
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    /**
     * Visibility (View.VISIBLE, INVISIBLE or GONE) of the red dot on the right button.
     */
    public void setRedDotVisibility(int visibility) {
        redDot.setVisibility(visibility);
    }

    /**
     * Shows or hides the "all checked" button on the right and sets its click listener.
     */
    public void setAllCheckButton(boolean visible, View.OnClickListener listener) {
        allCheckButton.setVisibility(visibility(visible));
        allCheckButton.setOnClickListener(listener);
    }

    /**
     * As setAllCheckButton(visible, listener), with its image; 0 keeps the current image.
     */
    public void setAllCheckButton(boolean visible, View.OnClickListener listener, int imageRes) {
        setAllCheckButton(visible, listener);
        if (imageRes != 0) {
            allCheckButton.setBackgroundResource(imageRes);
        }
    }

    /**
     * Image of the "all checked" button: a drawable, or a colour resource that fills it.
     */
    public void setAllCheckImage(int imageRes) {
        allCheckButton.setBackgroundResource(imageRes);
    }

    public void setTitleText(int textRes) {
        titleView.setText(textRes);
    }

    /**
     * Sets the title with its colour resource (the screens pass their colour values); 0 keeps the
     * colour.
     */
    public void setTitleText(String text, int colorRes) {
        titleView.setText(text);
        if (colorRes != 0) {
            titleView.setTextColor(getResources().getColor(colorRes));
        }
    }

    /**
     * Sets the title and its colour resource.
     */
    public void setTitleTextId(int textRes, int colorRes) {
        titleView.setText(textRes);
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Sets the title and its colour resource and puts it on the left, after the back button.
     */
    public void setLeftTitleTextId(int textRes, int colorRes) {
        setTitleTextId(textRes, colorRes);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Centres the title again.
     */
    public void setTitleMid() {
        titleView.setGravity(Gravity.CENTER);
    }

    public void setTitleTextVisibility(boolean visible) {
        titleView.setVisibility(visibility(visible));
    }

    /**
     * Left one of the two tab buttons in the middle: click listener, background and text.
     */
    public void setCenterButtonLeft(View.OnClickListener listener, int backgroundRes, int textRes) {
        centerButtonLeft.setOnClickListener(listener);
        centerButtonLeft.setBackgroundResource(backgroundRes);
        centerButtonLeft.setText(textRes);
    }

    /**
     * Right one of the two tab buttons in the middle: click listener, background and text.
     */
    public void setCenterButtonRight(View.OnClickListener listener, int backgroundRes, int textRes) {
        centerButtonRight.setOnClickListener(listener);
        centerButtonRight.setBackgroundResource(backgroundRes);
        centerButtonRight.setText(textRes);
    }

    public void setCenterButtonsVisibility(boolean visible) {
        centerButtons.setVisibility(visibility(visible));
    }

    /**
     * Background of the bar from a drawable or colour resource.
     */
    public void setBackground(int backgroundRes) {
        setBackgroundResource(backgroundRes);
    }
}
