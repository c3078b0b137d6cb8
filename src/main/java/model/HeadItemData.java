package model;

import android.graphics.drawable.Drawable;

/**
 * A section header: title at the left, icon at the right (QSLHeadItemView).
 */
public class HeadItemData extends ItemData {

    private Drawable icon;
    private boolean bottomSpacing;

    public HeadItemData(CharSequence title, Drawable icon, boolean bottomSpacing) {
        super(title, null);
        this.icon = icon;
        this.bottomSpacing = bottomSpacing;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean hasBottomSpacing() {
        return bottomSpacing;
    }
}
