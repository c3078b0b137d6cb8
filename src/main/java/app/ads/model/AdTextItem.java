/*
 * Text ad entry that adds a link, icon and action text to the base entry.
 */
package app.ads.model;

public class AdTextItem extends AdItem {

    public String linkUrl;

    public String iconUrl;

    public String actionText;
}
