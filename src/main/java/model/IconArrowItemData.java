package model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A row with an icon, title and subtitle and an arrow (QSLArrowItemView).
 */
public class IconArrowItemData extends ItemData {

    private Drawable iconDrawable;
    private Bitmap iconBitmap;
    private IconStyle iconStyle;

    public IconArrowItemData(Drawable iconDrawable, CharSequence title, CharSequence subtitle) {
        super(title, subtitle);
        this.iconDrawable = iconDrawable;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public IconStyle getIconStyle() {
        return iconStyle;
    }
}
