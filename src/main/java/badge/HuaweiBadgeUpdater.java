package badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

/**
 * Sets the app icon badge on Huawei launchers through the launcher's badge provider call.
 */
public class HuaweiBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {
        Bundle extras = new Bundle();
        extras.putString("package", mainActivityPackageName);
        extras.putString("class", mainActivityName);
        extras.putInt("badgenumber", totalNum);
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extras);
    }
}
