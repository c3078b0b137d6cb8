package app.obterel.item;

/** 卡片项：按钮 */

public class ButtonItem extends ListItem {

    public ButtonItem() {
        spanSize = 12;
        layoutType = 4;
        cornerType = 5;
    }

    public String label = "";
    /**
     * Set to the building card's type: 16 in ObteRelCard, 1 in TopicCard.
     */
    public int type;
    public String extra = "";
}
