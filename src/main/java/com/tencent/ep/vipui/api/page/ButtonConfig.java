/*
 * Header options that VipCenterPageView applies in onCreate: title text, a banner icon with its
 * click listener, a close-button drawable and click listener, and a header top margin that is used
 * only when enabled is true. The three TabStyle fields start as empty objects, and only the first
 * has a setter. headerView has no setter here, so getHeaderView returns null and the page uses the
 * banner icon path.
 */
package com.tencent.ep.vipui.api.page;

import android.view.View;

public class ButtonConfig {
    /**
     * The banner image is shown only when this is above 0 and an icon click listener is also set.
     */
    private int iconResId;
    private String titleText;
    /**
     * VipCenterPageView draws this drawable id on the close button, and only when it is above 0.
     */
    private int textResId;
    private View.OnClickListener iconClickListener;
    private View.OnClickListener closeClickListener;
    private View headerView;
    private boolean enabled;
    private int topMarginValue;
    private TabStyle firstTabStyle = new TabStyle();
    private TabStyle secondTabStyle = new TabStyle();
    private TabStyle thirdTabStyle = new TabStyle();

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public void setFirstTabStyle(TabStyle firstTabStyle) {
        this.firstTabStyle = firstTabStyle;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTopMarginValue(int topMarginValue) {
        this.topMarginValue = topMarginValue;
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public View.OnClickListener getIconClickListener() {
        return iconClickListener;
    }

    public View.OnClickListener getCloseClickListener() {
        return closeClickListener;
    }

    public View getHeaderView() {
        return headerView;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTopMarginValue() {
        return topMarginValue;
    }

    public TabStyle getFirstTabStyle() {
        return firstTabStyle;
    }

    public TabStyle getSecondTabStyle() {
        return secondTabStyle;
    }

    public TabStyle getThirdTabStyle() {
        return thirdTabStyle;
    }

    public String getTitleText() {
        return titleText;
    }
}
