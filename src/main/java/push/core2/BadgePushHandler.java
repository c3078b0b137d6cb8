/*
 * Adds badge handling shared by several push handlers. Before a push it enables the alias badges
 * once and records that under a preference flag. On events 3, 6 and 8 it disables them, clears the
 * flag and resets LauncherAliasManager. The handlers shown call super first in onEvent and
 * onPrePush, so this handling runs before their own.
 */
package push.core2;

import android.content.Intent;
import android.os.Build;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;
import app.launcher3.LauncherAliasManager;
import app.push.intent.PushEventCallback;
import app.report2.SoftUseUploadController;
import app.shortcut.ActivityAliasManager;
import prefs.SharedPrefsSettings;

/**
 * 多个角标协助工作
 */
public abstract class BadgePushHandler extends AbstractPushHandler {
    public BadgePushHandler(int id) {
        super(id);
    }

    @Override
    public void onEvent(int actionId, int eventId, PushData pushData) {
        // 清理角标
        if (eventId == 3
                || eventId == 6
                || eventId == 8) {
            // 清理多功图标计数
            if (SharedPrefsSettings.getInstance().getBoolean("KEY_IS_NON_BAIKE_PUSH_BADGE_SPIRIT_SHOW", false)) {
                ActivityAliasManager.disableAllAliases(AppContext.context);
                // The flag makes enable and disable alternate. Two pushes enable the aliases only
                // once, and only the first of several such events after them disables them.
                // clearState below still runs on every such event.
                SharedPrefsSettings.getInstance().putBoolean("KEY_IS_NON_BAIKE_PUSH_BADGE_SPIRIT_SHOW", false);
            }


            // 清理多图标计数
            LauncherAliasManager.getInstance().clearState();

            if (eventId == 8) {
                SoftUseUploadController.reportCount(265197, false);
            }
        }
    }

    @Override
    public void onPrePush(PushData pushData) {
        super.onPrePush(pushData);

        // 显示多功图标计数
        if (!SharedPrefsSettings.getInstance().getBoolean("KEY_IS_NON_BAIKE_PUSH_BADGE_SPIRIT_SHOW", false)) {
            ActivityAliasManager.setAllAliasesEnabled(AppContext.context, 1);
            SharedPrefsSettings.getInstance().putBoolean("KEY_IS_NON_BAIKE_PUSH_BADGE_SPIRIT_SHOW", true);

            // This is sent once for each enable, with the device model, manufacturer and SDK level
            // as strings.
            SoftUseUploadController.reportStringParams(37648, false, PlatformInfo.getModel(), PlatformInfo.getManufacturer(), String.valueOf(Build.VERSION.SDK_INT));
        }

        // 显示多图标计数
        LauncherAliasManager.getInstance().onAliasTrigger(pushData.getBusinessId());
    }

    @Override
    public void onParamGet(int workId, PushEventCallback pushEventCallback, Intent picker) {

    }
}
