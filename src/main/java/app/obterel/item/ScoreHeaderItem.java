/*
 * Full-width header showing a score, where empty marks a card with no tasks.
 */
package app.obterel.item;

/** 卡片项：应用积分标题 */

public class ScoreHeaderItem extends ListItem {

    public ScoreHeaderItem() {
        spanSize = 12;
        layoutType = 12;
        cornerType = 4;
    }

    public int score;
    public boolean empty;
}
