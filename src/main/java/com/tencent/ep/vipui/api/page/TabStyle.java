package com.tencent.ep.vipui.api.page;

import android.view.View;

/**
 * Holder for one tab's display options. Ints default to 0 and strings to null. The click listener
 * has no setter here, so getClickListener returns null unless it is set elsewhere in this class.
 */
public class TabStyle {
    private int iconResId;
    private int iconSize;
    private String name;
    private int textColor;
    private int textSize;
    private String text;
    private String subText;
    private String hint;
    private String link;
    private String description;
    private View.OnClickListener clickListener;
    /**
     * Unselected until setSelected is called.
     */
    private boolean selected = false;
    private int gravity;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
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

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubText() {
        return subText;
    }

    public String getText() {
        return text;
    }

    public int getGravity() {
        return gravity;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getLink() {
        return link;
    }

    public String getHint() {
        return hint;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getDescription() {
        return description;
    }
}
