/*
 * Decides whether contact access works by reading the local contact count, then inserting one test
 * contact, named from a string resource, and deleting it again; success needs both the insert and
 * the delete. A stored boolean flag is set true once a test contact exists, whether found or
 * inserted, and false after it has been deleted, so a test contact that may remain is remembered
 * across runs. Leftover test contacts are found by name and removed before a new one is inserted.
 * With lock set, the whole check runs on the permission-check side of QueryThrottle.
 */
package app.permission2;

import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.AppContext;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.util5.VCardContact;
import dao.DaoFactory;
import prefs.SharedPrefsSettings;

public class ContactPermissionChecker {
    public static final String TAG = "c";
    /**
     * Set by countLocalContacts: true when the last count was above zero.
     */
    public static boolean hasLocalContacts = false;
    /**
     * Set by tryInsertContact: true when the last test insert returned a positive id.
     */
    public static boolean hasWritableContacts = false;
    /**
     * Outcome of the latest delete through deleteTestContact or deleteTestContacts; a call with id
     * 0 leaves it unchanged.
     */
    public static boolean lastDeleteSucceeded = false;
    /**
     * Loaded from the string resource the first time a test contact is queried or inserted, then
     * reused as the search name for leftovers.
     */
    public static String testContactName = null;

    /**
     * 通过插入并删除一条测试联系人来检测通讯录读写权限
     */
    public static boolean checkContactPermission(boolean lock) {
        boolean result = false;
        FileLog.logInfo(TAG, "ContactPermCheckByInsertingItemUtil isContactPermissionGranted");

        // Every path to the return passes the matching exit below, so a permit taken here is given
        // back before returning.
        if (lock) {
            QueryThrottle.getInstance().enterPermissionCheck();
        }

        int intem = 0;
        int localContactNum = countLocalContacts();
        // With contacts readable, any leftover test contacts are deleted first; if none of them
        // can be deleted the result is false and no insert is tried.
        if (localContactNum > 0) {
            List vcardList = queryTestContacts();
            if (vcardList != null && vcardList.size() > 0) {
                setSharedPrefMark(true);
                if (deleteTestContacts(vcardList)) {
                    setSharedPrefMark(false);
                    intem = tryInsertContact();
                    if (intem > 0) {
                        setSharedPrefMark(true);
                        if (deleteTestContact(intem) > 0) {
                            setSharedPrefMark(false);
                            result = true;
                        }
                    }
                }
            } else {
                // No leftover was found: the flag is cleared, then a fresh contact is inserted and
                // deleted, and the result is true only if both steps succeed.
                setSharedPrefMark(false);
                intem = tryInsertContact();
                if (intem > 0) {
                    setSharedPrefMark(true);
                    if (deleteTestContact(intem) > 0) {
                        setSharedPrefMark(false);
                        result = true;
                    }
                }
            }
        } else if (!getSharedPrefMark()) {
            intem = tryInsertContact();
            if (intem > 0) {
                setSharedPrefMark(true);
                // After a successful insert, a count still at zero means contacts cannot be read,
                // so the contact is removed but the result stays false; a positive count gives
                // true once the delete succeeds.
                if (countLocalContacts() <= 0) {
                    if (deleteTestContact(intem) > 0) {
                        setSharedPrefMark(false);
                    }
                } else {
                    if (deleteTestContact(intem) > 0) {
                        setSharedPrefMark(false);
                        FileLog.logDebug("localContactNum", "what's wrong?!!! ");
                        result = true;
                    }
                }
            }
        }

        if (lock) {
            QueryThrottle.getInstance().exitPermissionCheck();
        }

        return result;
    }

    /**
     * Returns the count from the statistics helper and records whether it was above zero; zero and
     * negative values both count as unreadable.
     */
    private static int countLocalContacts() {
        FileLog.logDebug("localContactNum", "canRead begin");
        int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNumForPermissionCheck(AppContext.context);
        boolean canRead = localContactNum > 0 ? true : false;
        FileLog.logInfo(TAG, "canRead result=" + canRead);
        hasLocalContacts = canRead;
        FileLog.logDebug("localContactNum", "canRead over");
        return localContactNum;
    }

    private static int tryInsertContact() {
        FileLog.logDebug("localContactNum", "canWrite begin");
        boolean canWrite = false;
        int intem = insertContactItem();
        if (intem > 0) {
            canWrite = true;
        }
        FileLog.logInfo(TAG, "canWrite result=" + canWrite);
        hasWritableContacts = canWrite;
        FileLog.logDebug("localContactNum", "canWrite over");
        return intem;
    }

    /**
     * Looks up contacts by the test name and returns the matches as strings, which
     * deleteTestContacts parses as contact ids.
     */
    private static List<String> queryTestContacts() {
        FileLog.logDebug("localContactNum", "isTestContactExist begin");
        SYSContactDaoV2 sdao = new SYSContactDaoV2(AppContext.context);

        if (testContactName == null) {
            testContactName = AppContext.context.getString(R.string.check_contact_permission_insert_name);
        }
        List<String> vcardList = sdao.queryContactByName(testContactName);
        FileLog.logDebug("localContactNum", "isTestContactExist over");
        return vcardList;
    }

    private static boolean getSharedPrefMark() {
        boolean result = SharedPrefsSettings.getInstance().getBoolean("D_T_C_F_P_C_E", false);
        FileLog.logInfo(TAG, "getSharedPrefMark result=" + result);
        return result;
    }

    private static void setSharedPrefMark(boolean newValuse) {
        FileLog.logInfo(TAG, "setSharedPrefMark " + newValuse);
        SharedPrefsSettings.getInstance().putBoolean("D_T_C_F_P_C_E", newValuse);
    }

    /**
     * Builds a contact holding only an FN entry with the test name and adds it through DAO type 1;
     * the returned id string is parsed to an int, and a missing DAO, a null id or an unparsable id
     * all give -1.
     */
    private static int insertContactItem() {
        BackupItem item = new VCardContact();
        VCardLine contact = new VCardLine();
        contact.appendPart(0, "FN");
        if (TextUtils.isEmpty(testContactName)) {
            testContactName = AppContext.context.getString(R.string.check_contact_permission_insert_name);
        }
        contact.appendPart(2, testContactName);
        item.setContact(contact);
        ContactDao dao = DaoFactory.createDao(1);
        if (dao == null) {
            return -1;
        }
        String id = dao.add(item);
        if (id != null) {
            try {
                return Integer.valueOf(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Deletes the raw contact whose _ID equals id and returns the number of rows removed; id 0
     * returns 0 at once, and a thrown error is logged and counted as 0 rows.
     */
    private static int deleteTestContact(int id) {
        if (id == 0) return 0;

        int count = 0;
        String itemId = Integer.toString(id);
        String rawSelection = ContactsContract.RawContacts._ID + "=?";
        String[] selectionArgs = new String[]{itemId};
        ContentResolver resolver = AppContext.context.getContentResolver();
        try {
            long start = System.currentTimeMillis();
            count = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, rawSelection, selectionArgs);
            long duration = System.currentTimeMillis() - start;

            FileLog.logError("localContactNum", Long.toString(duration));
        } catch (Throwable e) {
            FileLog.logError(TAG, "deleteItemById " + e.getMessage());
        }


        if (count > 0) {
            lastDeleteSucceeded = true;
        } else {
            lastDeleteSucceeded = false;
        }

        return count;
    }

    /**
     * Parses and deletes each listed id, skipping ids not above zero, and returns true if at least
     * one delete removed a row. An unparsable id stops the loop with false, even if earlier ids
     * were already deleted.
     */
    private static boolean deleteTestContacts(List<String> vcardList) {
        if (vcardList == null || vcardList.size() == 0) {
            return false;
        }

        int intId = 0;
        boolean result = false;

        for (String id : vcardList) {
            try {
                intId = Integer.valueOf(id);
            } catch (Exception e) {
                e.printStackTrace();
                lastDeleteSucceeded = false;
                return false;
            }
            if (intId > 0) {
                if (deleteTestContact(intId) > 0) {
                    lastDeleteSucceeded = true;
                    result = true;
                }
            }
        }
        lastDeleteSucceeded = result;
        return result;
    }
}
