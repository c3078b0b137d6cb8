package badge;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

/**
 * Sets the app icon badge on Samsung launchers through their badge broadcast.
 */
public class SamsungBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", totalNum);
        intent.putExtra("badge_count_package_name", mainActivityPackageName);
        intent.putExtra("badge_count_class_name", mainActivityName);
        context.sendBroadcast(intent);
    }
}
