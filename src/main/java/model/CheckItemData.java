package model;

import android.graphics.drawable.Drawable;

/**
 * A row with a check box (QDLCheckItemView); a tap toggles it when the row is checkable.
 */
public class CheckItemData extends IconTextItemData {

    private boolean checked;
    private boolean checkable = true;

    public CheckItemData(Drawable iconDrawable, CharSequence title, CharSequence subtitle, CharSequence summary, boolean checked) {
        super(iconDrawable, title, subtitle, summary);
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCheckable() {
        return checkable;
    }
}
