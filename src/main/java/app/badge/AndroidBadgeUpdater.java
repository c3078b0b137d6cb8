package app.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

import java.util.ArrayList;

public class AndroidBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int unReadMsgCount, String mainActivityPackageName, String mainActivityName) {

        ArrayList<String> customIDs = new ArrayList<>();
        String migrateActivityCompName = "1992";
        customIDs.add(migrateActivityCompName);

        Bundle extras = new Bundle();
        extras.putStringArrayList("app_shortcut_custom_id", customIDs);
        extras.putInt("app_badge_count", unReadMsgCount);

        Uri uri = Uri.parse("content://com.android.badge/badge");
        // ContentResolver.call exists only from API 11, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            context.getContentResolver().call(uri, "setAppBadgeCount", null, extras);
        }
    }
}
