/*
 * A timed item that adds a URL, a title, an icon URL and a tag.
 */
package app.config.items;

public class LinkItem extends TimedItem {
    public String url;
    public String title;
    public String iconUrl;
    public String tag;

}
