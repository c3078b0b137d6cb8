/*
 * Full-width item with a title and a subtitle, both empty by default.
 */
package app.obterel.item;

public class TitleSubtitleItem extends ListItem {

    public TitleSubtitleItem() {
        spanSize = 12;
        layoutType = 11;
        cornerType = 0;
    }

    public String title = "";
    public String subtitle = "";
}
