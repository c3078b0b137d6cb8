package app.config.items;

/**
 * App-manage card of the doctor results (task 98): title, button wording and command, the
 * package and version it is about and its cache size (as text, and in bytes as text). Fields stay
 * null until assigned by a parser.
 */
public class ManageItem extends TimedItem {
    public String title;
    public String btnWording;
    public String cacheSize;
    public String btnCmd;
    public String cmd;
    public String packageName;
    public String appVersion;
    public String cacheSizeLong;

}
