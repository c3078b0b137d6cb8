package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

/**
 * Sets the app icon badge on HTC launchers through their notification and shortcut broadcasts.
 */
public class HtcBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {
        Intent notification = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        notification.putExtra("com.htc.launcher.extra.COMPONENT",
                new ComponentName(mainActivityPackageName, mainActivityName).flattenToShortString());
        notification.putExtra("com.htc.launcher.extra.COUNT", totalNum);
        context.sendBroadcast(notification);

        Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        shortcut.putExtra("packagename", mainActivityPackageName);
        shortcut.putExtra("count", totalNum);
        context.sendBroadcast(shortcut);
    }
}
