/*
 * Maps a numeric kind to a new data controller. Kinds 1 to 4 build controllers that take the
 * folder, kind 5 builds CallLogDataCtrl, which ignores the folder, and any other kind returns
 * null.
 */
package contactsync2;

import android.content.Context;

import sdk.transfer.data.DataController;

/**
 * 数据控制器轻量级工厂
 */
public class DataCtrlFactory {
    public static DataController createController(int kind, String folder, Context context) {
        switch (kind) {
            case 1:
                return new ContactSyncTask(folder, context);
            case 2:
                return new GroupSyncHandler(folder, context);
            case 3:
                return new PhotoDataCtrl(folder, context);
            case 4:
                return new SmsDataCtrl(folder, context);
            case 5:
                return new CallLogDataCtrl(context);
            default:
                return null;
        }
    }
}
