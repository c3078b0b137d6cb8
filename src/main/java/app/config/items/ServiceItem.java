package app.config.items;

/**
 * Recommended app card: title, icon, description, rating and the package with its signature.
 */
public class ServiceItem extends TimedItem {
    public String title;
    public String description;
    public String iconUrl;
    public String tagText;
    public String source;
    public String ratingCount;
    public String packageName;
    public String certSignature;

}
