/*
 * Ad entry that adds a badge, link, icon and action text.
 */
package app.ads.model;

public class AdImageItem extends AdItem {

    public String badge;

    public String linkUrl;

    public String iconUrl;

    public String actionText;
}
