/*
 * Stores the badge count in a launcher's badges content provider. It queries for this app's row,
 * updates it if one exists and inserts a new row otherwise, and swallows any error.
 */
package app.badge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutAdapter;

public class LenovoBadgeUpdater implements ShortcutAdapter {

    @Override
    public void createShortcut(Context context, int unReadMsgCount, String mainActivityPackageName, String mainActivityName) {
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {

            // The row's package comes from mainActivityPackageName, while the query and the update
            // match context.getPackageName().
            values.put("package", mainActivityPackageName);
            values.put("class", mainActivityName);
            values.put("badgecount", unReadMsgCount);
            values.put("extraData", "");
            cursor = context.getContentResolver().query(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"), new String[]{"package", "class", "badgecount", "extraData"}, "package=?", new String[]{context.getPackageName()}, null);
            // An existing row is updated; a null cursor or an empty result leads to an insert
            // instead.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    context.getContentResolver().update(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"), values, "package=?", new String[]{context.getPackageName()});
                }
            } else {
                context.getContentResolver().insert(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"), values);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the success and error paths.
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
