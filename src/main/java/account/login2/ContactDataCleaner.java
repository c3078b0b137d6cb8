/*
 * Clears local contact data through DAOs and reports success as a boolean, returning false when
 * the context or the DAO is missing. clearContacts deletes through the DAO that DaoFactory creates
 * for code 1. clearContactGroups returns true whenever the group record store can be obtained.
 */
package account.login2;

import android.content.Context;

import app.transfer.ContactDao;
import app.transfer.RecordStore;
import dao.DaoFactory;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 用于清空手机本地联系人数据
 */
public class ContactDataCleaner {

    private static final String TAG = "CONTACT";

    /**
     * 清空本地联系人
     */
    public boolean clearContacts(Context context) {
        FileLog.logInfo(TAG, "clearContactData");
        if (context == null) {
            return false;
        }
        // The cast below assumes the DAO for code 1 is a SYSContactDao; any other type would throw
        // ClassCastException.
        ContactDao contactDao = DaoFactory.createDao(1);
        if (contactDao == null) {
            return false;
        }
        // Only a return value of 2 counts as failure; every other value from the delete is
        // reported as success.
        if (((SYSContactDao)contactDao).delAllContactNotFilterAccountAndName() == 2) {
            return false;
        }
        return true;
    }

    /**
     * 清空本地联系人分组
     */
    public boolean clearContactGroups(Context context) {
        if (context == null) {
            return false;
        }
        RecordStore recordStore = SYSContactGroupDao.getInstance(context);
        if (recordStore == null) {
            return false;
        }
        recordStore.getSize();
        return true;
    }
}
