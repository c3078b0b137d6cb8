/*
 * Holds one entry parsed from a config string and fills it through a family of static parsers that
 * each handle one input kind. Each parser splits the input with ConfigFileUtil.parseAtAtKeyValues
 * and replaces content with a new ConfigGroup in which this class sets one item field. It then
 * copies the shared title, taskPosition and innerPosition values and the item's own keys from the
 * map. Finally it clears the item again when the current time falls outside its startTime to
 * endTime window. Empty input or an empty map leaves the object untouched. Entries order by
 * innerPosition through compareTo.
 */
package app.doctor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.AppContext;
import app.config.items.BannerItem;
import app.config.items.ConfigGroup;
import app.config.items.ItemDetail;
import app.config.items.LinkItem;
import app.config.items.PairItem;
import app.config.items.ParamItem;
import app.config.items.TextItem;
import app.config.items.WapItem;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import configfile.util.ConfigFileUtil;

import java.util.Map;

public final class PelbeRenJumpParam implements Comparable {
    /**
     * Display title from the map's title key. It starts as the empty string but becomes null when
     * the key is absent, because the result of map.get is assigned directly.
     */
    public String title = "";

    /**
     * Filled with Integer.valueOf, so a missing or non-numeric taskPosition key throws and sends
     * the parser into its catch block.
     */
    public int taskPosition = 0;
    /**
     * Read from the key spelled innerPostion; it is the only value compareTo uses for ordering.
     */
    public int innerPosition = 0;
    /**
     * Null until a parser sees a non-empty map. Each parser then replaces it wholesale, so parsing
     * a second input into the same object discards the earlier item.
     */
    public ConfigGroup content = null;

    /**
     * Fills content.paramItem from innerModuleName, innerModuleParams, startTime, endTime and the
     * shared keys. innerModuleParams is split further with parsePipeKeyValues when non-empty and
     * left null otherwise.
     */
    static void parseInnerModule(String input, PelbeRenJumpParam pelbeRenJumpParam) {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        FileLog.logInfo("PelbeRenJumpParam", "innerModuleParam = " + input);

        try {
            // A null or empty map means nothing is written, not even content.
            Map<String, String> map = ConfigFileUtil.parseAtAtKeyValues(input);
            if (map != null && map.size() > 0) {
                pelbeRenJumpParam.content = new ConfigGroup();
                pelbeRenJumpParam.content.paramItem = new ParamItem();
                pelbeRenJumpParam.content.paramItem.key = map.get("innerModuleName");

                String innerModuleParams = map.get("innerModuleParams");
                if (TextUtils.isEmpty(innerModuleParams)) {
                    pelbeRenJumpParam.content.paramItem.params = null;
                } else {
                    pelbeRenJumpParam.content.paramItem.params = ConfigFileUtil.parsePipeKeyValues(innerModuleParams);
                }
                FileLog.logInfo("PelbeRenJumpParam", "innerModuleParams = " + innerModuleParams);
                pelbeRenJumpParam.content.paramItem.startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
                pelbeRenJumpParam.content.paramItem.endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
                pelbeRenJumpParam.title = map.get("title");
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric value.
                // Fields assigned above keep their values, and the catch block clears only
                // paramItem.
                pelbeRenJumpParam.taskPosition = Integer.valueOf(map.get("taskPosition"));
                pelbeRenJumpParam.innerPosition = Integer.valueOf(map.get("innerPostion"));

                // Both times zero means no window, and the item is kept regardless of the clock.
                // Otherwise the item survives only while startTime <= now <= endTime: with start
                // 1000 and end 2000 it is kept at now 1500 and dropped at 2500. A nonzero start
                // with end 0 always drops it, because now exceeds 0.
                if ((pelbeRenJumpParam.content.paramItem.startTime == 0) && (pelbeRenJumpParam.content.paramItem.endTime == 0)) {
                    FileLog.logError("PelbeRenJumpParam", "All time is ok");
                } else {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime < pelbeRenJumpParam.content.paramItem.startTime || tempTime > pelbeRenJumpParam.content.paramItem.endTime) {
                        FileLog.logInfo("PelbeRenJumpParam", "expired !!!");
                        // Only the item is cleared; content itself stays non-null, and title and
                        // the positions stay set.
                        pelbeRenJumpParam.content.paramItem = null;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or Integer.valueOf lands here. Only paramItem is cleared,
            // so fields assigned before the failure remain.
            FileLog.logError("PelbeRenJumpParam", "PelbeRenJumpParam handleInnerModuleConfig exception = " + e.getMessage());
            pelbeRenJumpParam.content.paramItem = null;
            e.printStackTrace();
        }
    }

    /**
     * Same flow as parseInnerModule, but fills content.wapItem with wapUrl, the window and the
     * button text from the key spelled buttionWording.
     */
    static void parseWapUrl(String input, PelbeRenJumpParam pelbeRenJumpParam) {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        try {
            Map<String, String> map = ConfigFileUtil.parseAtAtKeyValues(input);
            if (map != null && map.size() > 0) {
                pelbeRenJumpParam.content = new ConfigGroup();
                pelbeRenJumpParam.content.wapItem = new WapItem();
                pelbeRenJumpParam.content.wapItem.wapUrl = map.get("wapUrl");
                FileLog.logInfo("PelbeRenJumpParam", "wapItem.wapUrl = " + pelbeRenJumpParam.content.wapItem.wapUrl);
                pelbeRenJumpParam.content.wapItem.startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
                pelbeRenJumpParam.content.wapItem.endTime = ConfigFileUtil.parseDateTimeToMillis(map
                        .get("endTime"));
                pelbeRenJumpParam.content.wapItem.content = map.get("buttionWording");
                pelbeRenJumpParam.title = map.get("title");
                pelbeRenJumpParam.taskPosition = Integer.valueOf(map.get("taskPosition"));
                pelbeRenJumpParam.innerPosition = Integer.valueOf(map.get("innerPostion"));

                // Same window rule: both times zero keeps the item, otherwise now must lie within
                // startTime and endTime inclusive.
                if ((pelbeRenJumpParam.content.wapItem.startTime == 0) && (pelbeRenJumpParam.content.wapItem.endTime == 0)) {
                    FileLog.logError("PelbeRenJumpParam", "All Time Is Ok");
                } else {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime < pelbeRenJumpParam.content.wapItem.startTime || tempTime > pelbeRenJumpParam.content.wapItem.endTime) {
                        FileLog.logInfo("PelbeRenJumpParam", "expired !!!");
                        pelbeRenJumpParam.content.wapItem = null;
                    }
                }
            }
        } catch (Exception e) {
            FileLog.logError("PelbeRenJumpParam", "PelbeRenJumpParam handleWapUrlConfig exception = " + e.getMessage());
            pelbeRenJumpParam.content.wapItem = null;
            e.printStackTrace();
        }
    }

    /**
     * Fills content.linkItem. The shared keys are read first, so a bad position throws before any
     * linkItem value is set, and the catch then clears linkItem.
     */
    static void parseWapWx(String input, PelbeRenJumpParam pelbeRenJumpParam) {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        try {
            Map<String, String> map = ConfigFileUtil.parseAtAtKeyValues(input);
            if (map != null && map.size() > 0) {
                pelbeRenJumpParam.content = new ConfigGroup();
                pelbeRenJumpParam.content.linkItem = new LinkItem();
                pelbeRenJumpParam.title = map.get("title");
                pelbeRenJumpParam.taskPosition = Integer.valueOf(map.get("taskPosition"));
                pelbeRenJumpParam.innerPosition = Integer.valueOf(map.get("innerPostion"));

                // The keys land in differently named fields: wxTitle into url, wxDescription into
                // title, wxShareUrl into iconUrl and wxShareIcon into tag. The log lines use the
                // key names, not the field names.
                pelbeRenJumpParam.content.linkItem.url = map.get("wxTitle");
                FileLog.logInfo("PelbeRenJumpParam", "wapWxItem.title =  " + pelbeRenJumpParam.content.linkItem.url);
                pelbeRenJumpParam.content.linkItem.title = map.get("wxDescription");
                FileLog.logInfo("PelbeRenJumpParam", "wapWxItem.description =  " + pelbeRenJumpParam.content.linkItem.title);
                pelbeRenJumpParam.content.linkItem.iconUrl = map.get("wxShareUrl");
                FileLog.logInfo("PelbeRenJumpParam", "wapWxItem.shareUrl =  " + pelbeRenJumpParam.content.linkItem.iconUrl);
                pelbeRenJumpParam.content.linkItem.tag = map.get("wxShareIcon");
                FileLog.logInfo("PelbeRenJumpParam", "wapWxItem.shareIcon =  " + pelbeRenJumpParam.content.linkItem.tag);
                pelbeRenJumpParam.content.linkItem.startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
                pelbeRenJumpParam.content.linkItem.endTime = ConfigFileUtil.parseDateTimeToMillis(map
                        .get("endTime"));
                pelbeRenJumpParam.content.linkItem.content = map.get("buttionWording");

                // Same window rule as the other parsers, applied to linkItem.
                if ((pelbeRenJumpParam.content.linkItem.startTime == 0) && (pelbeRenJumpParam.content.linkItem.endTime == 0)) {
                    FileLog.logError("PelbeRenJumpParam", "All time is ok");
                } else {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime < pelbeRenJumpParam.content.linkItem.startTime || tempTime > pelbeRenJumpParam.content.linkItem.endTime) {
                        FileLog.logInfo("PelbeRenJumpParam", "expired !!!");
                        pelbeRenJumpParam.content.linkItem = null;
                    }
                }
            }
        } catch (Exception e) {
            FileLog.logError("PelbeRenJumpParam", "PelbeRenJumpParam handleWapUrlWxConfig exception = " + e.getMessage());
            pelbeRenJumpParam.content.linkItem = null;
            e.printStackTrace();
        }
    }

    /**
     * Fills content.bannerItem with downloadUrl, logoUrl, appName, versionName, the button text
     * and the window. Unlike most parsers, dropping an expired item here is not logged.
     */
    static void parseDownloadUrl(String input, PelbeRenJumpParam pelbeRenJumpParam) {
        if (TextUtils.isEmpty(input)) {
            return;
        }
        try {
            Map<String, String> map = ConfigFileUtil.parseAtAtKeyValues(input);
            if (map != null && map.size() > 0) {
                pelbeRenJumpParam.content = new ConfigGroup();
                pelbeRenJumpParam.content.bannerItem = new BannerItem();
                pelbeRenJumpParam.content.bannerItem.downloadUrl = map.get("downloadUrl");
                FileLog.logInfo("PelbeRenJumpParam", "downloadUrlItem.downloadUrl = " + pelbeRenJumpParam.content.bannerItem.downloadUrl);
                pelbeRenJumpParam.title = map.get("title");
                pelbeRenJumpParam.taskPosition = Integer.valueOf(map.get("taskPosition"));
                pelbeRenJumpParam.innerPosition = Integer.valueOf(map.get("innerPostion"));
                pelbeRenJumpParam.content.bannerItem.startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
                pelbeRenJumpParam.content.bannerItem.endTime = ConfigFileUtil.parseDateTimeToMillis(map
                        .get("endTime"));
                pelbeRenJumpParam.content.bannerItem.content = map.get("buttionWording");
                pelbeRenJumpParam.content.bannerItem.logoUrl = map.get("logoUrl");
                pelbeRenJumpParam.content.bannerItem.appName = map.get("appName");
                pelbeRenJumpParam.content.bannerItem.versionName = map.get("versionName");

                // Both times zero keeps bannerItem; otherwise it is cleared when now is before
                // startTime or after endTime.
                if ((pelbeRenJumpParam.content.bannerItem.startTime == 0) && (pelbeRenJumpParam.content.bannerItem.endTime == 0)) {
                    FileLog.logError("PelbeRenJumpParam", "All time is ok");
                } else {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime < pelbeRenJumpParam.content.bannerItem.startTime || tempTime > pelbeRenJumpParam.content.bannerItem.endTime) {
                        pelbeRenJumpParam.content.bannerItem = null;
                    }
                }
            }
        } catch (Exception e) {
            FileLog.logError("PelbeRenJumpParam", "PelbeRenJumpParam handleDownloadUrlConfig exception = " + e.getMessage());
            pelbeRenJumpParam.content.bannerItem = null;
            e.printStackTrace();
        }
    }

    /**
     * Stores the wapUrl key into content.textItem.text, together with the window and button text.
     * The input is logged before the empty check, so even empty calls leave a log line.
     */
    static void parseWxWapUrl(String input, PelbeRenJumpParam pelbeRenJumpParam) {
        FileLog.logInfo("PelbeRenJumpParam", "wxWapUrl = " + input);
        if (TextUtils.isEmpty(input)) {
            return;
        }
        try {
            Map<String, String> map = ConfigFileUtil.parseAtAtKeyValues(input);
            if (map != null && map.size() > 0) {
                pelbeRenJumpParam.content = new ConfigGroup();
                pelbeRenJumpParam.content.textItem = new TextItem();
                pelbeRenJumpParam.content.textItem.text = map.get("wapUrl");
                FileLog.logInfo("PelbeRenJumpParam", "param.wxWapUrlItem.wapUrl = " + (pelbeRenJumpParam.content.textItem.text));
                pelbeRenJumpParam.title = map.get("title");
                pelbeRenJumpParam.taskPosition = Integer.valueOf(map.get("taskPosition"));
                pelbeRenJumpParam.innerPosition = Integer.valueOf(map.get("innerPostion"));
                pelbeRenJumpParam.content.textItem.startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
                pelbeRenJumpParam.content.textItem.endTime = ConfigFileUtil.parseDateTimeToMillis(map
                        .get("endTime"));
                pelbeRenJumpParam.content.textItem.content = map.get("buttionWording");

                if ((pelbeRenJumpParam.content.textItem.startTime == 0) && (pelbeRenJumpParam.content.textItem.endTime == 0)) {
                    FileLog.logError("PelbeRenJumpParam", "All time is ok");
                } else {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime < pelbeRenJumpParam.content.textItem.startTime || tempTime > pelbeRenJumpParam.content.textItem.endTime) {
                        FileLog.logInfo("PelbeRenJumpParam", "expired !!!");
                        pelbeRenJumpParam.content.textItem = null;
                    }
                }
            }
        } catch (Exception e) {
            FileLog.logError("PelbeRenJumpParam", "PelbeRenJumpParam handleWxUrlConfig exception = " + e.getMessage());
            pelbeRenJumpParam.content.textItem = null;
            e.printStackTrace();
        }
    }

    /**
     * The only parser that reports success. It returns true only when the map is non-empty, the
     * package named by packageName is not installed, and the time window passes; every other path
     * returns false.
     */
    static boolean parseGame(String input, PelbeRenJumpParam pelbeRenJumpParam) {
        FileLog.logInfo("PelbeRenJumpParam", "gameParam = " + input);
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        try {
            Map<String, String> map = ConfigFileUtil.parseAtAtKeyValues(input);
            if (map != null && map.size() > 0) {
                pelbeRenJumpParam.content = new ConfigGroup();
                pelbeRenJumpParam.content.detailItem = new ItemDetail();
                pelbeRenJumpParam.content.detailItem.name = map.get("packageName");
                // isNotInstalled is negated, so this branch runs when the package is already
                // installed. content is reset to null and no further keys are read.
                if (!isNotInstalled(pelbeRenJumpParam.content.detailItem.name)) {
                    pelbeRenJumpParam.content = null;
                    return false;
                }
                pelbeRenJumpParam.content.detailItem.actionText = map.get("downloadUrl");
                pelbeRenJumpParam.content.detailItem.title = map.get("wapUrl");
                pelbeRenJumpParam.content.detailItem.description = map.get("logoUrl");
                // jumpToSoftwareDetail is applied only when the key is present. Boolean.valueOf
                // yields true only for "true" ignoring case, and false for anything else.
                if (map.get("jumpToSoftwareDetail") != null)
                    pelbeRenJumpParam.content.detailItem.enabled = Boolean.valueOf(map.get("jumpToSoftwareDetail"));
                pelbeRenJumpParam.title = map.get("title");
                pelbeRenJumpParam.taskPosition = Integer.valueOf(map.get("taskPosition"));
                pelbeRenJumpParam.innerPosition = Integer.valueOf(map.get("innerPostion"));
                pelbeRenJumpParam.content.detailItem.startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
                pelbeRenJumpParam.content.detailItem.endTime = ConfigFileUtil.parseDateTimeToMillis(map
                        .get("endTime"));
                pelbeRenJumpParam.content.detailItem.content = map.get("buttionWording");
                // The name key goes to label and versionName goes to type.
                pelbeRenJumpParam.content.detailItem.label = map.get("name");
                pelbeRenJumpParam.content.detailItem.type = map.get("versionName");

                if ((pelbeRenJumpParam.content.detailItem.startTime == 0) && (pelbeRenJumpParam.content.detailItem.endTime == 0)) {
                    FileLog.logError("PelbeRenJumpParam", "All time is ok");
                } else {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime < pelbeRenJumpParam.content.detailItem.startTime || tempTime > pelbeRenJumpParam.content.detailItem.endTime) {
                        FileLog.logInfo("PelbeRenJumpParam", "expired !!!");
                        pelbeRenJumpParam.content.detailItem = null;
                        // Expiry returns false here, leaving content non-null with detailItem
                        // cleared.
                        return false;
                    }
                }
                // Reached only after the install check and the window check have both passed.
                return true;
            }
        } catch (Exception e) {
            FileLog.logError("PelbeRenJumpParam", "PelbeRenJumpParam handleWxUrlConfig exception = " + e.getMessage());
            pelbeRenJumpParam.content.detailItem = null;
            e.printStackTrace();
        }
        // Reached when the map is null or empty, or after an exception has cleared detailItem.
        return false;
    }

    /**
     * Unlike the other parsers, this one is public. It fills content.pairItem with picUrl as first
     * and pediaUrl as second, plus the window and the button text.
     */
    public static void parsePedia(String input, PelbeRenJumpParam pelbeRenJumpParam) {
        FileLog.logInfo("PelbeRenJumpParam", "pediaParam = " + input);
        if (TextUtils.isEmpty(input)) {
            return;
        }
        try {
            Map<String, String> map = ConfigFileUtil.parseAtAtKeyValues(input);
            if (map != null && map.size() > 0) {
                pelbeRenJumpParam.content = new ConfigGroup();
                pelbeRenJumpParam.content.pairItem = new PairItem();
                pelbeRenJumpParam.content.pairItem.first = map.get("picUrl");
                pelbeRenJumpParam.content.pairItem.second = map.get("pediaUrl");
                pelbeRenJumpParam.content.pairItem.startTime = ConfigFileUtil.parseDateTimeToMillis(
                        map.get("startTime"));
                pelbeRenJumpParam.content.pairItem.endTime = ConfigFileUtil.parseDateTimeToMillis(
                        map.get("endTime"));
                pelbeRenJumpParam.content.pairItem.content = map.get("buttionWording");
                pelbeRenJumpParam.title = map.get("title");
                pelbeRenJumpParam.taskPosition = Integer.valueOf(map.get("taskPosition"));
                pelbeRenJumpParam.innerPosition = Integer.valueOf(map.get("innerPostion"));

                // Same window rule: both times zero keeps pairItem; otherwise it needs startTime
                // <= now <= endTime.
                if ((pelbeRenJumpParam.content.pairItem.startTime == 0) && (pelbeRenJumpParam.content.pairItem.endTime == 0)) {
                    FileLog.logError("PelbeRenJumpParam", "All time is ok");
                } else {
                    long tempTime = System.currentTimeMillis();
                    if (tempTime < pelbeRenJumpParam.content.pairItem.startTime || tempTime > pelbeRenJumpParam.content.pairItem.endTime) {
                        FileLog.logInfo("PelbeRenJumpParam", "expired !!!");
                        pelbeRenJumpParam.content.pairItem = null;
                    }
                }
            }
        } catch (Exception e) {
            // This catch clears pairItem without logging the exception message.
            pelbeRenJumpParam.content.pairItem = null;
            e.printStackTrace();
        }
    }

    /**
     * Builds a new LocalAppScanner over AppContext.context on each call and inverts
     * isPackageInstalled, so true means the package is absent.
     */
    private static boolean isNotInstalled(String packagename) {
        return !new LocalAppScanner(AppContext.context).isPackageInstalled(packagename);
    }

    /**
     * Orders entries by innerPosition alone, ascending; taskPosition and title play no part. Any
     * object that is not a PelbeRenJumpParam compares as equal (0).
     */
    @Override
    public int compareTo(@NonNull Object another) {
        int ret;
        if (!(another instanceof PelbeRenJumpParam)) {
            return 0;
        }
        PelbeRenJumpParam thisArg = this;
        PelbeRenJumpParam argg = (PelbeRenJumpParam) another;
        // Comparing with > and < rather than subtracting avoids int overflow; for example,
        // Integer.MIN_VALUE minus 1 would wrap to a positive number and flip the order.
        if (thisArg.innerPosition > argg.innerPosition) {
            ret = 1;
        } else if (thisArg.innerPosition < argg.innerPosition) {
            ret = -1;
        } else {
            ret = 0;
        }
        return ret;
    }

}
