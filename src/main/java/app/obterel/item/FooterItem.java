/*
 * Full-width card-end item with layout type 8 and corner type 8.
 */
package app.obterel.item;

/** 卡片项：卡片尾部 */

public class FooterItem extends ListItem {

    public FooterItem() {
        layoutType = 8;
        spanSize = 12;
        cornerType = 8;
    }
}
