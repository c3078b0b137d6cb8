/*
 * Updates the launcher badge by broadcasting the unread count together with the package and
 * activity names, leaving it to any launcher that listens for this action.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

/**
 * 通过广播设置桌面角标
 *
 */
public class LauncherBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", mainActivityPackageName);
        intent.putExtra("className", mainActivityName);
        intent.putExtra("notificationNum", totalNum);
        // The broadcast is fire-and-forget, so there is no sign of whether any launcher handled
        // it.
        context.sendBroadcast(intent);
    }

}
