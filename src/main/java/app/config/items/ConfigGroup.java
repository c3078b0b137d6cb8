/*
 * Bundles one item of each config item kind in public fields, and every one of these fields starts
 * out null.
 */
package app.config.items;

public class ConfigGroup{
    public ParamItem paramItem = null;
    public WapItem wapItem = null;
    public LinkItem linkItem = null;
    public BannerItem bannerItem = null;
    public TextItem textItem = null;
    public ItemDetail detailItem = null;
    public ServiceItem serviceItem = null;
    public PairItem pairItem = null;
    public ManageItem manage = null;
}
