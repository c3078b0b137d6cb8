/*
 * Full-width item with layout type 15 and corner type 7.
 */
package app.obterel.item;

public class PaddingItem extends ListItem {
    public PaddingItem() {
        spanSize = 12;
        layoutType = 15;
        cornerType = 7;
    }
}
