package badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

/**
 * Sets the app icon badge on ZUK launchers through the badge provider call.
 */
public class ZukBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", totalNum);
        context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null,
                extras);
    }
}
