package com.tencent.ep.vipui.api.page;

import android.view.View;

/**
 * Holder for one tab's display options: the tab page (VipTabInfo) takes its name, background
 * colour, header image (level) and expanded state from here, and its cards (VipCardView) take
 * their icons, badge, button and text colours. Ints default to 0 and strings to null; resource
 * ids of 0 and empty colours mean the built-in look. The avatar click listener has no setter here,
 * so getAvatarClickListener returns null unless it is set elsewhere in this class.
 */
public class TabStyle {
    private String name;
    /**
     * Colours are "#AARRGGBB" strings.
     */
    private String backgroundColor;
    private String titleTextColor;
    private String buttonTextColor;
    private String descColor;
    private String highlightDescColor;
    /**
     * Drawable resources: level is the page's header image.
     */
    private int level;
    private int leftIconRes;
    private int rightIconRes;
    private int buttonBackgroundRes;
    private int badgeRes;
    private View.OnClickListener avatarClickListener;
    /**
     * Unselected until setSelected is called; a selected tab page starts expanded.
     */
    private boolean selected = false;

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public void setLeftIconRes(int leftIconRes) {
        this.leftIconRes = leftIconRes;
    }

    public void setButtonBackgroundRes(int buttonBackgroundRes) {
        this.buttonBackgroundRes = buttonBackgroundRes;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public void setBadgeRes(int badgeRes) {
        this.badgeRes = badgeRes;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getLeftIconRes() {
        return leftIconRes;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescColor(String descColor) {
        this.descColor = descColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public int getBadgeRes() {
        return badgeRes;
    }

    public void setRightIconRes(int rightIconRes) {
        this.rightIconRes = rightIconRes;
    }

    public void setHighlightDescColor(String highlightDescColor) {
        this.highlightDescColor = highlightDescColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getButtonBackgroundRes() {
        return buttonBackgroundRes;
    }

    public int getRightIconRes() {
        return rightIconRes;
    }

    public int getLevel() {
        return level;
    }

    public String getDescColor() {
        return descColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public View.OnClickListener getAvatarClickListener() {
        return avatarClickListener;
    }

    public String getHighlightDescColor() {
        return highlightDescColor;
    }
}
