/*
 * Two thin wrappers over ShortcutHelper.createShortcut; each sends its own usage report before the
 * call when the requested state is non-zero.
 */
package app.shortcut;

import android.content.Context;

import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.sdk.adaptive.core.ShortcutHelper;

import app.report2.SoftUseUploadController;

public class DoctorShortcutHelper {
    public static void toggleDoctorShortcut(Context context, int shortcutState) {
        if (shortcutState != 0) {
            SoftUseUploadController.reportCount(32024, false);
        }
        // The target is the doctor detection activity of this package, named by its canonical
        // class name.
        new ShortcutHelper().createShortcut(context, shortcutState, context.getPackageName(),
                DoctorDetectNewActivity.class.getCanonicalName());
    }

    public static void toggleShortcut(Context context, String shortcutName,
            String shortcutIconResource, int shortcutState) {
        if (shortcutState != 0) {
            SoftUseUploadController.reportCount(32023, false);
        }
        // The caller's two strings are passed unchanged as createShortcut's third and fourth
        // arguments.
        new ShortcutHelper().createShortcut(context, shortcutState, shortcutName, shortcutIconResource);
    }
}
