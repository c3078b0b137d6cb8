/*
 * Checks at once whether the contacts permission is denied for the app context. It reports code 2
 * when denied and 0 otherwise, with null data.
 */
package app.pelberen.task;

import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import app.AppContext;

/**
 * 通讯录权限检查
 */
public class ContactPermissionDskTask extends DskTask {

    public ContactPermissionDskTask() {
        super(DskTaskIds.TASK_ID_CONTACT_PERMISSION);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactPermissionDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_CONTACT_PERMISSION);
        // A true return from the deny check maps directly to result code 2.
        boolean needHandle = ContactPermissionCheckUtil.checkContactPermissionDeny(AppContext.context);
        FileLog.logInfo("ContactPermissionDskTask", "ContactPermissionDskTask needHandle = " + needHandle);
        listener.onResult(DskTaskIds.TASK_ID_CONTACT_PERMISSION, toResultCode(needHandle), null);
    }
}
