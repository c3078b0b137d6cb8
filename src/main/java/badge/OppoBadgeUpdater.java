package badge;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

/**
 * Sets the app icon badge on OPPO launchers through their unsettled-event broadcast.
 */
public class OppoBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {
        Intent intent = new Intent("com.oppo.unsettledevent");
        intent.putExtra("pakeageName", mainActivityPackageName);
        intent.putExtra("number", totalNum);
        intent.putExtra("upgradeNumber", totalNum);
        context.sendBroadcast(intent);
    }
}
