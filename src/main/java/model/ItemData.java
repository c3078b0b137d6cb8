package model;

import android.graphics.drawable.Drawable;

/**
 * One row of a uilib list (QListDialog, QListAdapter): its text, look and listeners. The row views
 * of uilib.components.item show it.
 */
public class ItemData {

    /**
     * Receives the actions of a row; action 0 is a tap.
     */
    public interface ActionListener {
        void onItemAction(ItemData item, int action);
    }

    private CharSequence title;
    private CharSequence subtitle;
    private Drawable background;
    private boolean cardStyle;
    private int level;
    private int bottomPadding;
    private int rightWidth = -1;
    private boolean enabled = true;
    private ActionListener clickListener;
    private ActionListener longClickListener;

    public ItemData(CharSequence title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public Drawable getBackground() {
        return background;
    }

    public boolean isCardStyle() {
        return cardStyle;
    }

    /**
     * The row height level; 0 or below keeps the row's default.
     */
    public int getLevel() {
        return level;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    /**
     * Width in px of the row's right column; negative leaves it as laid out.
     */
    public int getRightWidth() {
        return rightWidth;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ActionListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public ActionListener getLongClickListener() {
        return longClickListener;
    }
}
