/*
 * Decides whether contacts can be read, written and deleted by counting contacts, inserting a
 * contact with a fixed test name, reading again and deleting that contact. A persisted boolean
 * flag is set to true while test contacts may remain in the store and back to false once a delete
 * succeeds. Because of this, a run that finds the flag set after a failed read inserts nothing.
 * All state is static and shared by every caller.
 */
package com.tencent.qqpim.permission.permissionchecker.permissiontester.tester.contact;

import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.qqpim.permission.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.transfer.BackupItem;

import app.util5.VCardContact;

import app.AppContext;

import dao.DaoFactory;

import app.transfer.ContactDao;

import prefs.SharedPrefsSettings;

/**
 * 并且通过联系人新增/查询/删除测试并判断联系人读写权限
 */

public class ContactPermCheckByInsertingItemUtil {

    public final static String TAG = ContactPermCheckByInsertingItemUtil.class.getSimpleName();

    public static boolean CAN_READ;
    public static boolean CAN_WRITE;
    public static boolean CAN_DELETE;

    /**
     * Resolved from a string resource when the class loads, so AppContext.context must already be
     * set before this class is first used.
     */
    public static String TEST_CONTACT_NAME = AppContext.context.getString(R.string.check_contact_permission_insert_name);

    /**
     * With needSafety, the whole check runs inside the permission-check group of the shared lock,
     * and each of the four return paths leaves that group. Example with three contacts and no
     * leftovers: canRead gives 3, the name lookup is empty, the contact is inserted as id 57, one
     * row is deleted by id, and the result is true.
     */
    public static boolean isContactPermissionGranted(boolean needSafety) {
        FileLog.logInfo(TAG, "ContactPermCheckByInsertingItemUtil isContactPermissionGranted");
        if (needSafety) {
            LockForCheckPermissionAndContactQuery.getInstance().incPermissionCheckVictors();
        }
        int insertId = -1;
        int status = canRead();
        if (status > 0) {
            // Test contacts left over from an earlier run are removed first. If none of them can
            // be deleted, the check fails without inserting.
            List<String> idlist = isTestContactExist();
            if (idlist != null && idlist.size() > 0){
                setSharedPrefMark(true);

                if (deleteListById(idlist)){
                    setSharedPrefMark(false);

                    insertId = writeAContact();
                    if (insertId > 0){
                        setSharedPrefMark(true);
                        int deletecnt = deleteItemById(insertId);
                        if (deletecnt > 0){
                            setSharedPrefMark(false);
                            if (needSafety) {
                                LockForCheckPermissionAndContactQuery.getInstance().decPermissionCheckVictors();
                            }
                            return true;
                        }
                    }
                }
            }else{
                setSharedPrefMark(false);
                insertId = writeAContact();
                if (insertId > 0){
                    setSharedPrefMark(true);
                    int deletecnt = deleteItemById(insertId);
                    if (deletecnt > 0){
                        setSharedPrefMark(false);
                        if (needSafety) {
                            LockForCheckPermissionAndContactQuery.getInstance().decPermissionCheckVictors();
                        }
                        return true;
                    }
                }
            }
        } else {
            // Reading gave no contacts, which means either an empty store or no read access;
            // inserting a contact and counting again tells the two apart. While the flag is still
            // set, no insert is made and the check fails.
            if (!getSharedPrefMark()){
                insertId = writeAContact();
                if (insertId > 0){
                    setSharedPrefMark(true);
                    status = canRead();
                    // Nothing is readable even after a successful insert, so the test contact is
                    // removed and the check fails. If that delete also fails, the flag stays set
                    // and blocks the next insert.
                    if (status <= 0){
                        int deletecnt = deleteItemById(insertId);
                        if (deletecnt > 0){
                            setSharedPrefMark(false);
                        }
                    }else {
                        int deletecnt = deleteItemById(insertId);
                        if (deletecnt > 0){
                            setSharedPrefMark(false);
                            //插入后能读到联系人，说明读写删除均可用
                            FileLog.logDebug("localContactNum", "what's wrong?!!! ");
                            if (needSafety) {
                                LockForCheckPermissionAndContactQuery.getInstance().decPermissionCheckVictors();
                            }
                            return true;
                        }
                    }
                }
            }
        }

        if (needSafety) {
            LockForCheckPermissionAndContactQuery.getInstance().decPermissionCheckVictors();
        }
        return false;
    }

    /**
     * Counts without the lock. When the check runs with needSafety, taking the contact-query group
     * here would wait for the semaphore that this same check holds.
     */
    private static int canRead() {
        FileLog.logDebug("localContactNum", "canRead begin");
        int localNum = ContactNumUtil.getLocalContactNumForWithoutLockForPermission(AppContext.context);
        boolean result = localNum > 0;
        FileLog.logInfo(TAG, "canRead result=" + result);
        CAN_READ = result;
        FileLog.logDebug("localContactNum", "canRead over");
        return localNum;
    }

    /**
     * Inserts the test contact and returns its row id, or -1 on failure. CAN_WRITE records whether
     * an id came back.
     */
    private static int writeAContact() {
        FileLog.logDebug("localContactNum", "canWrite begin");
        int status = insertItem();
        boolean result = status > 0;
        FileLog.logInfo(TAG, "canWrite result=" + result);
        CAN_WRITE = result;
        FileLog.logDebug("localContactNum", "canWrite over");
        return  status;
    }

    /**
     * Deletes every raw contact carrying the test name, reloading the name from resources first
     * when it is null or empty.
     */
    private static int canDelete() {
        FileLog.logDebug("localContactNum", "canDelete begin");
        if (TextUtils.isEmpty(TEST_CONTACT_NAME)) {
            TEST_CONTACT_NAME = AppContext.context.getString(R.string.check_contact_permission_insert_name);
        }
        int status = deleteItemByName(TEST_CONTACT_NAME);
        boolean result = status > 0;
        FileLog.logInfo(TAG, "canDelete result=" + result);
        CAN_DELETE = result;
        FileLog.logDebug("localContactNum", "canDelete over");
        return  status;
    }

    /**
     * Looks up contacts by the test name; deleteListById later parses the returned strings as row
     * ids. The name is reloaded from resources if it was set to null.
     */
    private static List<String> isTestContactExist(){
        FileLog.logDebug("localContactNum", "isTestContactExist begin");
        List<String> contactList;
        SYSContactDaoV2 mSYSContactDaoV2 = new SYSContactDaoV2(AppContext.context);
        if (TEST_CONTACT_NAME == null) {
            TEST_CONTACT_NAME = AppContext.context.getString(R.string.check_contact_permission_insert_name);
        }
        contactList = mSYSContactDaoV2.queryContactByName(TEST_CONTACT_NAME);
        FileLog.logDebug("localContactNum", "isTestContactExist over");
        return  contactList;
    }

    private static boolean getSharedPrefMark(){
        boolean mark = SharedPrefsSettings.getInstance().getBoolean("D_T_C_F_P_C_E", false);
        FileLog.logInfo(TAG, "getSharedPrefMark result=" + mark);
        return  mark;
    }

    private static void setSharedPrefMark(boolean mark){
        FileLog.logInfo(TAG, "setSharedPrefMark " + mark);
        SharedPrefsSettings.getInstance().putBoolean("D_T_C_F_P_C_E", mark);
    }

    /**
     * Builds a contact item whose line carries the FN tag and the test name, then adds it through
     * the DAO. A null DAO, a null id or a non-numeric id each leaves the result at -1.
     */
    private static int insertItem() {
        int insertRet = -1;
        BackupItem tmpBackupItem = new VCardContact();
        VCardLine vcardline = new VCardLine();
        vcardline.appendPart(0, "FN");

        TextUtils.isEmpty(TEST_CONTACT_NAME);
        vcardline.appendPart(2, TEST_CONTACT_NAME);

        tmpBackupItem.setContact(vcardline);

        ContactDao mContactDao4WriteTest = DaoFactory.createDao(1);
        if (mContactDao4WriteTest == null) {
            return insertRet;
        } else {
            String insertid = mContactDao4WriteTest.add(tmpBackupItem);
            if (insertid != null) {
                try {
                    insertRet = Integer.valueOf(insertid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return insertRet;
    }

    /**
     * Removes raw contacts whose display_name equals the given name and returns the number of rows
     * deleted. A null or empty name returns 0 without a query, and any Throwable is logged and
     * yields 0.
     */
    public static int deleteItemByName(String delName){
        int iRet = 0;
        if ((delName == null) || (delName.isEmpty())){
            return  iRet;
        }

        ContentResolver resolver = AppContext.context.getContentResolver();
        try {
            long delstart = System.currentTimeMillis();
            iRet = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "display_name=?", new String[]{delName});
            long delend = System.currentTimeMillis();
            FileLog.logError("localContactNum", Long.toString(delend - delstart));
        } catch (Throwable t) {
            FileLog.logError(TAG, "deleteItem " + t.getMessage());
        }

        if (iRet > 0) {
            CAN_DELETE = true;
        } else {
            CAN_DELETE = false;
        }
        return  iRet;
    }

    /**
     * Deletes one raw contact by its _id. An id of 0 returns 0 without touching the provider;
     * callers here pass only positive ids. Failures are logged and count as 0 rows.
     */
    private static int deleteItemById(int delId){
        int iRet = 0;
        if (delId == 0){

            return  iRet;
        }

        ContentResolver resolver = AppContext.context.getContentResolver();
        try {
            long delstart = System.currentTimeMillis();
            iRet = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "_id=?", new String[]{Integer.toString(delId)});
            long delend = System.currentTimeMillis();
            FileLog.logError("localContactNum", Long.toString(delend - delstart));
        } catch (Throwable t) {
            FileLog.logError(TAG, "deleteItemById " + t.getMessage());
        }

        if (iRet > 0) {
            CAN_DELETE = true;
        } else {
            CAN_DELETE = false;
        }
        return  iRet;
    }

    /**
     * Deletes each listed id that parses to a positive number and returns true when at least one
     * row went. A non-numeric entry returns false at once, so ["12", "x"] deletes row 12 yet still
     * returns false.
     */
    private static boolean deleteListById(List<String> idlist){
        boolean bRet = false;
        if (idlist == null || idlist.size() == 0){

            return  false;
        }
        for (int i = 0; i <idlist.size(); i++){
            int ilist = 0;
            try {
                ilist = Integer.valueOf(idlist.get(i));
            } catch (Exception ex) {
                ex.printStackTrace();
                CAN_DELETE = false;
                return  false;
            }

            if (ilist > 0){
                if (deleteItemById(ilist) > 0){
                    bRet = true;
                    CAN_DELETE = true;
                }
            }
        }
        CAN_DELETE = bRet;
        return  bRet;
    }
}
