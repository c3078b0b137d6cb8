package model;

import android.graphics.drawable.Drawable;

/**
 * A row with an icon, title, subtitle and a summary (QDLTextItemView, QDLArrowItemView).
 */
public class IconTextItemData extends IconArrowItemData {

    private CharSequence summary;

    public IconTextItemData(Drawable iconDrawable, CharSequence title, CharSequence subtitle, CharSequence summary) {
        super(iconDrawable, title, subtitle);
        this.summary = summary;
    }

    public CharSequence getSummary() {
        return summary;
    }
}
