/*
 * Badge adapter used where no badge method applies: it ignores every call and leaves the badge
 * unchanged.
 */
package app.badge;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

/**
 * no op
 */
public class NoOpBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int totalNum, String mainActivityPackageName, String mainActivityName) {
    }
}
