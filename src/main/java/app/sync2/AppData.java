package app.sync2;

import java.util.List;

import app.jump.DataAction;

/**
 * The app a result card promotes (ResultCard.cardAction), as SyncResultConfigParser reads it from
 * the config: what the install page shows (title, description, icon, logo, button text, detail
 * lines), where the package comes from (jumpTo) and whether to download at once. actionType says
 * what a click does: 0 opens the install page, 1 the app details, 2 a web page, 3 a scheme, 4 a
 * module of the app, the last four with jumpParams.
 */
public class AppData {
    public int actionType;
    public String jumpParams;
    public String title;
    public String desc;
    public String iconUrl;
    /** The app's logo. */
    public String icon;
    /** Where the package is downloaded from. */
    public String jumpTo;
    public String actionButton;
    public String packageName;
    public String appName;
    public String versionName;
    public String language;
    public String fileMd5;
    public boolean downloadNow;
    public List<TextItem> detailEntries;
    public DataAction extra;

    // The recommend cards (recommend.ui.RecommendLoader fills these from a RcmAppInfo and its
    // "|"-separated CMS rule; AppJumper passes them to the install page).
    public String displayName;
    public String appKey;
    public String detailUrl;
    public String certSignature;
    /** The RcmAppInfo md5 read as a number; 0 when it is not one. */
    public int md5;
    public List<String> permissions;
    public String channel;
    public String appId;
    public String url;
}
