/*
 * Empty span-3 grid cell whose cornerType keeps the base 0 unless set.
 */
package app.obterel.item;

/** 占位部件 */

public class PlaceholderItem extends ListItem {
    public PlaceholderItem() {
        layoutType = 6;
        spanSize = 3;
    }
}
