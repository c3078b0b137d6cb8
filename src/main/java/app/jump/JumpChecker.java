/*
 * Decides whether a DataAction holds enough data for its jump type, and builds DataActions from a
 * string map or from a MoreDataItem. Each canJump method accepts only one type number, from 0 to
 * 6, and a non-blank url, and some types need more fields. Because the type numbers differ,
 * canJump passes only when the check for the item's own type passes. Both parseJumpInfo methods
 * fill a new DataAction and return null in place of any item that canJump rejects.
 */
package app.jump;

import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import app.moredata.MoreDataItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Map;

public class JumpChecker {
    static private final String TAG = "c";

    public static boolean canJump(DataAction v) {
        return canJumpPage(v)
                || canJumpTarget(v)
                || canJumpAppInstall(v) // 软件安装
                || canJumpShare(v) // 分享
                || canJumpUrl(v)
                || canJumpFile(v)//打开文件
                || canJumpSchema(v);//透传JUMP
    }

    public static boolean canJumpPage(DataAction item) {
        return !(
                item == null
                        || item.type != 0
                        || StringUtil.isBlank(item.url));
    }

    public static boolean canJumpTarget(DataAction item) {
        return !(
                item == null
                        || item.type != 1
                        || StringUtil.isBlank(item.url));
    }

    /**
     * Type 4 also needs PACKAGENAME, APPNAME and ICON in params; these are among the keys the app
     * install page in JumpDispatcher reads.
     */
    public static boolean canJumpAppInstall(DataAction v) {
        return !(
                v == null
                        || v.type != 4
                        || StringUtil.isBlank(v.url)
                        || StringUtil.isBlank(v.params.get("PACKAGENAME"))
                        || StringUtil.isBlank(v.params.get("APPNAME"))
                        || StringUtil.isBlank(v.params.get("ICON")));
    }

    public static boolean canJumpUrl(DataAction item) {
        return !(
                item == null
                        || item.type != 3
                        || StringUtil.isBlank(item.url)
        );
    }

    /**
     * Type 2 needs the four share fields and url to be non-blank.
     */
    public static boolean canJumpShare(DataAction item) {
        return !(
                item.type != 2
                        || StringUtil.isBlank(item.shareUrl)
                        || StringUtil.isBlank(item.shareIcon)
                        || StringUtil.isBlank(item.shareDesc)
                        || StringUtil.isBlank(item.shareTitle)
                        || StringUtil.isBlank(item.url));
    }

    /**
     * Type 5 needs params to be non-null, but none of its values are checked here.
     */
    public static boolean canJumpFile(DataAction item) {
        return !(
                item == null
                        || item.type != 5
                        || StringUtil.isBlank(item.url)
                        || item.params == null
        );
    }
    public static boolean canJumpSchema(DataAction item) {
        return !(
                item == null
                        || item.type != 6
                        || StringUtil.isBlank(item.url)
        );
    }

    /**
     * Reads jumpType as a number, jumpTo as url, detail, the four share fields, and jumpParm as
     * semicolon-separated params. A null or empty map gives null.
     */
    public static DataAction parseJumpInfo(Map<String, String> mapJumpInfo) {
        if (mapJumpInfo == null || mapJumpInfo.size() == 0) {
            return null;
        }
        FileLog.logInfo(TAG, mapJumpInfo.toString());
        DataAction item = new DataAction();
        try {
            // Integer.valueOf throws on a missing or non-numeric jumpType. The catch then leaves
            // every later field as DataAction creates it, and canJump decides from those values.
            item.type = Integer.valueOf(mapJumpInfo.get("jumpType"));
            item.url = mapJumpInfo.get("jumpTo");
            item.detail = mapJumpInfo.get("detail");
            item.shareUrl = mapJumpInfo.get("shareUrl");
            item.shareDesc = mapJumpInfo.get("shareDesc");
            item.shareIcon = mapJumpInfo.get("shareIcon");
            item.shareTitle = mapJumpInfo.get("shareTitle");
            // A missing jumpParm is parsed as an empty string.
            item.params = JumpUriBuilder.parseSemicolonParams(
                    StringUtil.nullToEmpty(mapJumpInfo.get("jumpParm")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!JumpChecker.canJump(item)) {
            return null;
        }
        return item;
    }

    /**
     * Only url, params and type are filled in. detail and the share fields are left as DataAction
     * creates them.
     */
    public static DataAction parseJumpInfo(MoreDataItem moreData) {
        if (moreData == null) {
            return null;
        }
        DataAction item = new DataAction();
        item.url = moreData.jumpTo;
        item.params = JumpUriBuilder.parseSemicolonParams(moreData.jumpParam);
        item.type = moreData.type;
        if (!JumpChecker.canJump(item)) {
            return null;
        }
        return item;
    }

    /**
     * Returns "" instead of null when the item, its params or the PACKAGENAME entry is missing.
     */
    public static String getPackageName(DataAction itemDetail) {
        if (itemDetail == null || itemDetail.params == null) {
            return "";
        } else {
            return StringUtil.nullToEmpty(itemDetail.params.get("PACKAGENAME"));
        }
    }

}
