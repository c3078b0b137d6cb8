/*
 * Routes a recommend item's click to a screen by jump type. Type 0 routes the target through
 * JumpRouter with the sync result fragment as destination, 4 opens an app install page built from
 * the item's parameters, and 5 hands the target string to the jump controller as a URI. Any other
 * type, including the -1 default, does nothing.
 */
package sync.recommend;

import android.net.Uri;

import app.AppContext;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultFragment;
import com.tencent.belnonor.ui.synccontact.AppInstallActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 跳转类
 */
public class RecommendJumper {
    private static final String TAG = "a";

    public static void dispatch(int type, String to, Map<String, String> params) {
        switch (type) {
            case 0:
                openSyncResult(to, params);
                break;
            case 4:
                openWifiManagerInstall(to, params);
                break;
            case 5:
                JumpEntryController.handleUri(Uri.parse(to), RecommendJumper.class.getSimpleName());
                break;
            default:
                break;
        }
    }

    private static void openSyncResult(String to, Map<String, String> params) {
        JumpRouter.jumpWithParams(to, params, null, SyncResultFragment.class.getCanonicalName());
    }

    private static void openWifiManagerInstall(String to, Map<String, String> params) {
        // Reads the package name and DETAIL text from params, so params must be non-null for type
        // 4.
        String pkgName = params.get("PACKAGENAME");
        String detail = params.get("DETAIL");
        ArrayList<InstallItemInfo> infoList = parseInstallItems(detail);
        // Apart from the package name and the item list, every text, image and link on this page
        // is fixed here.
        AppInstallActivity.jumpToMe(AppContext.context, "WiFi管家", "智能识别 亿万安全热点", "http://cdn.example/wifi-da.png",
                "https://tool.example/j/lxwf", pkgName,"立即下载使用", ObterelEntryScene.MORE, "",
                "WiFi管家", "http://icons.example/icon/256", "", "", "",
                false, infoList);
    }

    private static ArrayList<InstallItemInfo> parseInstallItems(String installStr) {
        ArrayList<InstallItemInfo> list = new ArrayList<>();
        if (StringUtil.isBlank(installStr)) {
            return list;
        }
        // Expects entries joined by "&&", each "title||message||iconUrl"; for example
        // "A||x||u1&&B||y||u2" gives two items.
        String[] strs = installStr.split("&&");
        for (String itemStr : strs) {
            FileLog.logInfo(TAG, itemStr);
            if (StringUtil.isBlank(itemStr)) {
                continue;
            }

            String[] params = itemStr.split("\\|\\|");
            // Entries without exactly three parts are skipped; since split drops trailing empty
            // strings, "A||x||" yields two parts and is skipped too.
            if (params.length != 3){
                continue;
            }
            InstallItemInfo item = new InstallItemInfo();
            item.title = params[0];
            item.message = params[1];
            item.iconUrl = params[2];
            list.add(item);
        }
        return list;
    }

}
