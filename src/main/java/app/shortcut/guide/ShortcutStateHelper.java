/*
 * Installs the shortcut through ShortcutUtil using the activity's application context and returns
 * its result.
 */
package app.shortcut.guide;

import android.app.Activity;

public class ShortcutStateHelper {

    /**
     * 创建快捷方式
     */
    static public int createShortcutForActivity(Activity activity, int state) {
        return ShortcutUtil.createShortcut(activity.getApplicationContext());
    }
}
