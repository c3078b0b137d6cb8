/*
 * Full-width card title item with subtitle, visibility and highlight flags. It can be updated in
 * place through copy.
 */
package app.obterel.item;

/** 卡片项：卡片标题 */

public class CardHeaderItem extends ListItem {

    public CardHeaderItem() {
        spanSize = 12;
        layoutType = 1;
        cornerType = 4;
    }

    public String title = "";
    /**
     * Defaults to true; ObteRelCard always hides it, and TopicCard decides from the list size.
     */
    public boolean visible = true;
    public String subtitle = "";
    public boolean highlighted = false;

    /**
     * Does nothing if either side is null. Copies every field except highlighted, which keeps
     * desc's own value.
     */
    public static void copy(CardHeaderItem desc, CardHeaderItem data) {
        if(desc == null || data == null){
            return;
        }
        desc.title = data.title;
        desc.subtitle = data.subtitle;
        desc.visible = data.visible;
        desc.spanSize = data.spanSize;
        desc.layoutType = data.layoutType;
        desc.cornerType = data.cornerType;
    }
}
