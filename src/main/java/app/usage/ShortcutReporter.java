/*
 * Counts usage IDs that describe the app's shortcut state through SoftUseUploadController. One ID
 * is counted when ShortcutManager2 has any shortcut.
 */
package app.usage;

import app.AppContext;
import app.shortcut.guide.ShortcutUtil;
import app.shortcut2.ShortcutManager2;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;

import app.report2.SoftUseUploadController;

final class ShortcutReporter {

    public void reportShortcutState() {
        try {
            // The two checks are independent, so one run can count both the ID here and the
            // launcher-state IDs below.
            if (ShortcutManager2.getInstance().hasAnyShortcut()) {
                SoftUseUploadController.reportCount(IDs.ID_32756, true);
            }
            if (ShortcutUtil.hasShortcut()) {
                // The launcher is asked about a shortcut with this exact label. EXIST counts three
                // IDs, UNEXIST counts two, and any other result, null included, counts a third
                // pair.
                LauncherDao.ShortcutExistState shortcutExistState = LauncherDao.isShortcutExit(AppContext.context, "手机资料医生");
                if (shortcutExistState == LauncherDao.ShortcutExistState.EXIST) {
                    SoftUseUploadController.reportCount(IDs.ID_32015, true);
                    SoftUseUploadController.reportCount(IDs.ID_32012, true);
                    SoftUseUploadController.reportCount(IDs.ID_31873, true);
                } else if (shortcutExistState == LauncherDao.ShortcutExistState.UNEXIST) {
                    SoftUseUploadController.reportCount(IDs.ID_32014, true);
                    SoftUseUploadController.reportCount(IDs.ID_31874, true);
                } else {
                    SoftUseUploadController.reportCount(IDs.ID_32013, true);
                    SoftUseUploadController.reportCount(IDs.ID_31875, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
