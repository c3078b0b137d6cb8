/*
 * Decides from the current download list whether to build, remove or leave the download-center
 * launcher shortcut, and reports a count to DoctorShortcutHelper. It acts only when the
 * manufacturer string is huawei or samsung. Three or more items send a build request to
 * ShortcutManager2, with a label type chosen by how many items are recommended. An empty list
 * removes the shortcuts, and one or two items only report their count.
 */
package app.shortcut2;

import android.os.Build;
import android.text.TextUtils;

import app.AppContext;
import app.shortcut.DoctorShortcutHelper;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 是否需要创建快捷方式
 *
 */
public class ShortcutDispatcher {


    private static boolean isTargetManufacturer() {
        final String MANUFACTURER = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(MANUFACTURER)) {

            // Locale.ROOT keeps the lowercase conversion independent of the device language, so
            // the comparison behaves the same on every locale.
            String lowerCaseManufacturer = MANUFACTURER.toLowerCase(Locale.ROOT);

            if (lowerCaseManufacturer.equals("huawei") ||
                lowerCaseManufacturer.equals("samsung")) {
                return true;
            }
        }
        return false;
    }

    public static final void updateShortcuts(List<DownloadItem> infos) {

        if (!isTargetManufacturer()) {
            return;
        }
        if (infos.size() >= 3) {
            List<ShortcutInfo2> infos2 = new ArrayList<ShortcutInfo2>();
            for (DownloadItem info : infos) {
                ShortcutInfo2 shortcutInfo2 = new ShortcutInfo2();
                shortcutInfo2.iconUrl = info.iconUrl;
                shortcutInfo2.title = info.appName;
                infos2.add(shortcutInfo2);
            }
            // 执行到这里, 表示创建快捷方式
            int pausedCount = 0;
            int notPausedCount = 0;
            // pausedCount counts items with isRecommend set and notPausedCount counts the rest.
            // For example, three items with one recommended give 1 and 2.
            for(DownloadItem item:infos) {
                if(item.isRecommend) {
                    ++pausedCount;
                }else {
                    ++notPausedCount;
                }
            }
            // All items not recommended selects JUST_RESOTRE, and all recommended selects
            // JUST_RECOMMEND. Any mix, such as 1 and 2, falls through to BOTH.
            if(notPausedCount > 0 && pausedCount == 0) {
                ShortcutManager2.getInstance().requestShortcuts(infos2, ShortcutManager2.ShortcutType.JUST_RESOTRE);
            }else if(notPausedCount == 0 && pausedCount > 0) {
                ShortcutManager2.getInstance().requestShortcuts(infos2, ShortcutManager2.ShortcutType.JUST_RECOMMEND);
            }else {
                ShortcutManager2.getInstance().requestShortcuts(infos2, ShortcutManager2.ShortcutType.BOTH);
            }

            // This report uses the center's visible task count, which can differ from
            // infos.size().
            int visibleCount = DownloadCenter.getInstance().getVisibleTasks().size();
            reportShortcutCount(visibleCount);
        } else if (infos.size() == 0) {
            ShortcutManager2.getInstance().removeShortcuts();
            reportShortcutCount(0);
        } else {
            // One or two items neither create nor remove shortcuts; only their count is reported.
            reportShortcutCount(infos.size());
        }
    }

    /**
     * Passes the package name and the shortcut activity's class name along with the count.
     */
    private static void reportShortcutCount(int visibleCount) {
        DoctorShortcutHelper.toggleShortcut(AppContext.context, AppContext.context.getPackageName(), ShortcutManager2.shortcutActivity.getCanonicalName(), visibleCount);
    }
}
