/*
 * Tells whether a package may start activities from the background. On Android 7.1 (N_MR1) and
 * later it reads a vendor permission-manager content provider; on earlier versions it answers
 * HASPERMISSION without any query. The provider row is looked up by pkgname, and its currentstate
 * column decides between allowed and not allowed. A failed or empty lookup gives UNKNOW.
 */
package permission;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

public class VivoPermissionQuery {

    public enum PermissionState2 {
        HASPERMISSION, NOPERMISSION, UNKNOW;
    }

    public static PermissionState2 queryPermissionState(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            //7.1及以上需要单独判断该条
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {
                int columnIndex;
                String queriesString = "pkgname=?";
                String[] queriesStringArray = new String[]{packageName};
                cursor = cr.query(Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity"), null, queriesString, queriesStringArray, null);
                // Only the first matching row is read. A null cursor or no matching row falls
                // through to UNKNOW after the cursor is closed.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    columnIndex = cursor.getColumnIndex("currentstate");
                    String currentState = cursor.getString(columnIndex);
                    // Only the string "0" counts as allowed, and any other value gives
                    // NOPERMISSION. A missing column or a null value throws into the catch and
                    // gives UNKNOW.
                    if (currentState.equals("0")) {
                        // 后台弹出界面允许
                        return PermissionState2.HASPERMISSION;
                    }

                    return PermissionState2.NOPERMISSION;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return PermissionState2.UNKNOW;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return PermissionState2.UNKNOW;
        } else {
            return PermissionState2.HASPERMISSION;
        }
    }
}
