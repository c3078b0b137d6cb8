/*
 * Probes and caches whether the app may read, write and delete device contacts. Three static flags
 * (canRead, canWrite, canDelete) start true, and the synchronous checks overwrite them, either by
 * copying results from ContactPermissionChecker or by inserting and deleting a test contact
 * through the native contact DAO. isContactDeny is set true whenever any flag is false.
 * Asynchronous entry points either query the permission checker factory directly or send a
 * background task on channel 30 and pass its result to a ContactDenyCallback. MIUI devices and
 * exempt platforms skip probing and count as granted, while the aggregation result and the granted
 * and guide markers are kept in shared preferences.
 */
package com.tencent.belnonor.sdk.utils;

import app.ui.util.MiuiJumpUtil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.startreceiver.access.BgTaskParam;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.PermissionCheckerFactory;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.reflect.Method;

import app.AppContext;
import app.taskcallback.TaskCallback;
import app.permission2.ContactPermissionChecker;
import app.contacts2.ContactCache;
import dao.DaoFactory;
import app.util5.VCardContact;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import executor.BackgroundExecutor;

/**
 * 通讯录读写权限辅助类
 */
@TargetApi(5)
public class ContactPermissionCheckUtil {

    /**
     * Receives the outcome of an asynchronous check; deny is true when contact access counts as
     * refused.
     */
    public interface ContactDenyCallback {

        void onResult(boolean deny);
    }

    private final static String TAG = "ContactPermissionCheckUtil";

    /**
     * Together with TYPE and DELETED, passed as the three arguments of insertItem whenever a test
     * contact is created.
     */
    private final static String NAME = "GG_A_R_A_NAME";

    private final static String DELETED = "1";

    private final static String TYPE = "GG_A_R_A_TYPE";

    /**
     * Last combined result of a check; false until one runs, and true whenever any of canRead,
     * canWrite or canDelete was false at that time.
     */
    private static boolean isContactDeny;

    /**
     * App-op modes that doCheckContactPermissionBySystem accepts as granted; any other mode it
     * reads counts as denied.
     */
    private static final int MODE_ALLOWED = 0;
    private static final int MODE_DEFAULT = 3;
    private static final int MODE_QUERY = 4;

    /**
     * Each flag starts true, so before any check runs every query here reports access as granted;
     * the check methods overwrite them.
     */
    private static boolean canDelete = true;

    private static boolean canRead = true;

    private static boolean canWrite = true;

    private static ContactDenyCallback mCheckListener;


    /**
     * 是否拒绝通讯录权限
     */
    public static boolean isContactPermissionDeny() {
        // Returns the cached combined result without probing; call a check method first for a
        // fresh value.
        Logger.d(TAG, "isContactDeny :" + isContactDeny);
        return isContactDeny;
    }

    /**
     * 是否拒绝通讯录读权限
     */
    public static boolean isContactReadDeny() {
        Logger.d(TAG, "isContactReadDeny :" + isContactDeny);
        // Reads only the cached read flag, so it reflects whichever check last assigned canRead.
        return!canRead;
    }

    /**
     * 是否拒绝通讯录写或删除权限
     */
    public static boolean isContactWriteAndDeleteDeny() {
        Logger.d(TAG, "isContactWriteAndDeleteDeny :" + isContactDeny);
        // True if either write or delete was refused by the latest check; the read flag plays no
        // part.
        return !canWrite || !canDelete;
    }

    /**
     * 是否需要联系人聚合
     */
    public static boolean isContactAggregationNeeded() {
        // The stored value is 0 until checkContactAggregationNeededAsync runs, then 1 (needed) or
        // 2 (not needed); only 1 yields true.
        return SharedPrefsSettings.getInstance().getInt("C_U_A_N", 0) == 1;
    }

    /**
     * 后台检查是否需要联系人聚合
     */
    public static void checkContactAggregationNeededAsync() {

        final SettingsStore settings = SharedPrefsSettings.getInstance();
        // Any nonzero value means an earlier run stored a result, so the probe, which writes a
        // contact, runs only while the stored value is still 0.
        if (settings.getInt("C_U_A_N", 0) != 0) {
            // 上次已检查过
            return;
        }

        // The probe runs on the background executor because it writes to the contacts provider;
        // callers read the outcome later through isContactAggregationNeeded.
        BackgroundExecutor.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // MIUI is stored as needed (1) and exempt platforms as not needed (2)
                        // without touching contacts.
                        if (MiuiJumpUtil.isMiuiVersion()) {
                            settings.putInt("C_U_A_N", 1);
                            return;
                        }

                        if (PlatformInfo.isPermissionCheckExempt()) {
                            settings.putInt("C_U_A_N", 2);
                            return;
                        }

                        if (checkContactAggregationNeeded()) {
                            // 需要联系人聚合
                            settings.putInt("C_U_A_N", 1);
                        } else {
                            // 不需要联系人聚合
                            settings.putInt("C_U_A_N", 2);
                        }
                    }
                }
        );
    }

    public static void setHasCheckedAndBeenGranted(boolean isTrue){
        Logger.d(TAG, "setHasCheckedAndBeenGranted : "+isTrue);
        // Persists the granted marker; inside this class only the private
        // checkContactPermissionDeny calls this, and always with true when all three flags hold.
        SharedPrefsSettings.getInstance().putBoolean("H_C_P_C_A_B_G", isTrue);
    }

    public static void checkContactPermissionDenyInBackground(ContactDenyCallback mCallback, boolean checkAtOnce){
        Logger.i(TAG, "checkContactPermissionDenyInBackground ");

        // Before the check node has run or while checks are limited, the callback gets false, so
        // the caller treats contacts as not denied.
        if(PermissionCheckLimit.shouldNotCheckAndRunLimit() || !ContactPermissionHelper.isContactPermissionChecked()){
            //还没节点检查或者限制检查
            if(mCallback != null){
                mCallback.onResult(false);
            }
            return ;
        }

        //判断权限用simple接口
        boolean hasPermssion = PermissionCheckerFactory.getPermissionChecker(Manifest.permission.READ_CONTACTS).hasPermission(AppContext.context , Manifest.permission.READ_CONTACTS);
        // The write check runs only when read is granted because of the short-circuit; e.g. read
        // granted and write refused gives hasDonedPermisson false and the callback receives true.
        boolean hasDonedPermisson = hasPermssion && PermissionCheckerFactory.getPermissionChecker(Manifest.permission.WRITE_CONTACTS).hasPermission(AppContext.context , Manifest.permission.WRITE_CONTACTS);

        // The callback runs on the calling thread before this method returns, and none of the
        // cached flags are updated.
        if(mCallback != null){
            mCallback.onResult(!hasDonedPermisson);
        }
    }

    /**
     * 检查权限不足-异步接口
     *
     * @param checkAtOnce true:不等待 ； false：等待读写通讯录全部检查完成
     */
    public static void checkContactPermissionDenyInBackgroundOld(ContactDenyCallback mCallback, boolean checkAtOnce) {

        // Unlike checkContactPermissionDenyInBackground, an unchecked state is reported here as
        // denied (true).
        if (!ContactPermissionHelper.isContactPermissionChecked()) {
            //还没节点检查
            if (mCallback != null) {
                mCallback.onResult(true);
            }
            return ;
        }

        // The flag given to the background task is the inverse of checkAtOnce: true sends flag
        // false with no delay, false sends flag true with ContactCache.timeoutMs as the delay.
        if (checkAtOnce) {
            doCheckContactPermissionDenyInBackground(mCallback, false, 0);
        } else {
            doCheckContactPermissionDenyInBackground(mCallback, true, ContactCache.timeoutMs);
        }
    }


    /**
     * 通讯录权限不足-同步
     */
    public static boolean checkContactPermissionDenySync(Context context, boolean lockWhileLocalContactRead) {
        Logger.d("localContactNum", "checkContactPermissionDenyAsync");
        Logger.d(TAG, "wtf checkContactPermissionDenySync lockWhileLocalContactRead=" + lockWhileLocalContactRead);

        // On MIUI all flags are forced true; on exempt platforms the flags are set true and
        // isContactDeny is decided by the block below; otherwise the synchronized checker
        // refreshes the flags.
        if (MiuiJumpUtil.isMiuiVersion()) {
            canRead = true;
            canWrite = true;
            canDelete = true;
            isContactDeny = false;
        } else {
            if (PlatformInfo.isPermissionCheckExempt()) {
                canRead = true;
                canWrite = true;
                canDelete = true;
            } else {
                checkContactPermissionDeny(context, lockWhileLocalContactRead);
            }
        }

        // 读写、删除权限都检查后，确定最终的检查结果
        if (canRead && canWrite && canDelete) {
            isContactDeny = false;
            // The guide marker is written only on a full grant, so a later denied result leaves
            // whatever was stored before.
            setHasShowContactPermissionGuide(true);
        } else {
            isContactDeny = true;
        }
        return isContactDeny;
    }


    /**
     * 检查权限不足-可重复，不锁
     */
    public static boolean checkContactPermisionDenyByCache(){

        // Recomputes isContactDeny from the flags left by the last check without probing, so it is
        // cheap to repeat; before any check it returns false.
        if (canRead && canWrite && canDelete) {
            isContactDeny = false;
        } else {
            isContactDeny = true;
        }

        Logger.i(TAG, "isContactDeny=" + isContactDeny);
        return isContactDeny;
    }


    /**
     * 检查权限不足
     *
     * @return true为拒绝，false为不拒绝
     */
    public static boolean checkContactPermissionDeny(Context context) {
        // Delegates with lockWhileLocalContactRead set to true.
        return checkContactPermissionDeny(context, true);
    }


    /**
     * 通过后台任务检查通讯录权限，结果通过回调返回
     *
     * @param mCallback 回调
     * @param delayMs 延迟MS
     */
    private static void doCheckContactPermissionDenyInBackground(final ContactDenyCallback mCallback, boolean checkAtOnce, long delayMs) {
        Logger.i(TAG, "wtf checkContactPermissionDenySync");


        // The "from" entry tags the request with this class name for the receiving task.
        Bundle param = new Bundle();
        param.putString("from", "ContactPermissionCheckUtil");
        BgTaskParam task = new BgTaskParam.TaskParamBuilder().setFlag(checkAtOnce).
                setDelay(delayMs).setParam(param).build();

        TaskCallback callback = new TaskCallback() {

            @Override
            public void onResult(Bundle bundle) {

                // Removes this callback from channel 30 on its first result, so results delivered
                // later on that channel do not reach it.
                BgCmdAccessor.unregisterCallback(30, this);

                Logger.i(TAG, "wtf bundle=" + bundle);
                Boolean deny = (Boolean)bundle.getSerializable("CustomResult");
                Logger.i(TAG, "wtf deny res=" + deny);

                // A missing "CustomResult" value counts as not denied.
                if(deny == null){
                    deny = false;
                }
                // Only denials are reported, with the permission info built by
                // PermissionUploadInfo.getInfo.
                if(deny){
                    SoftUseUploadController.reportCountWithParam(33463,
                            PermissionUploadInfo.getInfo(1, 22), true);
                }

                if(mCallback != null){
                    mCallback.onResult(deny);
                }

            }
        };

        Logger.i(TAG, "wtf checkContactPermissionDenySync 1");
        // The callback is registered before the task is sent, so a result that arrives quickly
        // still finds a listener.
        BgCmdAccessor.registerCallback(30, callback);

        Logger.i(TAG, "wtf checkContactPermissionDenySync 2");
        // The outcome comes back only through the callback registered above; this method returns
        // before the task finishes.
        BgCmdAccessor.sendTask(30, task);

        Logger.i(TAG, "wtf checkContactPermissionDenySync 3");
    }


    /**
     * 检查权限不足
     *
     * @return true为拒绝，false为不拒绝
     */
    private static synchronized boolean checkContactPermissionDeny(Context context, boolean lockWhileLocalContactRead) {
        // Synchronized on the class, so concurrent synchronous checks run one at a time and their
        // updates to the flags never interleave.
        if (MiuiJumpUtil.isMiuiVersion()) {
            // MIUI 上直接视为有通讯录权限
            canRead = true;
            canWrite = true;
            canDelete = true;
            isContactDeny = false;
            return isContactDeny;
        }

        // 读、写、删除权限只要有一个被拒绝，就视为拒绝
        boolean result = ContactPermissionChecker.checkContactPermission(lockWhileLocalContactRead);
        Logger.d(TAG, "result=" + result);
        Logger.d(TAG, "checkContactPermissionDeny ---4--");
        // The checker's boolean return is only logged; the three flags are copied from its static
        // fields, read right after the call.
        canRead = ContactPermissionChecker.hasLocalContacts;
        canWrite = ContactPermissionChecker.hasWritableContacts;
        canDelete = ContactPermissionChecker.lastDeleteSucceeded;
        Logger.d(TAG, "checkContactPermissionDeny ---5--");

        if (canRead && canWrite && canDelete) {
            isContactDeny = false;
            // Only a full grant is persisted; a denial does not clear a true marker stored
            // earlier.
            setHasCheckedAndBeenGranted(true);
        } else {
            isContactDeny = true;
        }
        return isContactDeny;
    }

    /**
     * 通过插入、删除测试联系人检查通讯录读写删除权限
     */
    private static void checkContactPermissionByInsertItem(Context context) {
        // The logged call runs a full ContactPermissionChecker check, with locking, before the
        // insert and delete probe starts.
        Logger.d(TAG, "isContactPermissionGranted result=" + ContactPermissionChecker.checkContactPermission(true));
        if (!MiuiJumpUtil.isMiuiVersion()) {
            Logger.d(TAG, "!isGotoMiuiVersion");
            // A leftover test contact from an earlier probe decides the order: delete it first
            // when present, otherwise insert then delete.
            if (recordAlreadyExists()) {
                doCheckByDelBeforeIns(context);
            } else {
                doCheckByInsBeforeDel(context);
            }
        } else {
            canRead = true;
            canDelete = true;
            canWrite = true;
        }
    }

    /**
     * 是否已检查并且已经获得通讯录权限
     */
    private static boolean isHasCheckedAndBeenGranted() {
        // Defaults to false when nothing has been stored.
        boolean isHasCheckedAndBeenGranted = SharedPrefsSettings.getInstance().getBoolean("H_C_P_C_A_B_G", false);
        Logger.d(TAG, "isHasCheckedAndBeenGranted : " + isHasCheckedAndBeenGranted);
        return isHasCheckedAndBeenGranted;
    }

    /**
     * 是否已显示过通讯录权限审批指引
     *
     * @return 是否已显示过通讯录权限审批指引
     */
    private static boolean isHasShowContactPermissionGuide() {
        Logger.d(TAG, "isHasShowContactPermissionGuide : " + SharedPrefsSettings.getInstance().getBoolean("H_S_C_P_G", false));
        return SharedPrefsSettings.getInstance().getBoolean("H_S_C_P_G", false);
    }

    /**
     * 判断是否需要联系人聚合
     *
     * @return boolean 需要时返回true，不需要返回false
     */
    private static boolean checkContactAggregationNeeded() {
        Logger.d(TAG, "checkContactAggregationNeeded");

        if (MiuiJumpUtil.isMiuiVersion()) {
            return true;
        }

        // A non-empty id from the insert counts as aggregation needed; the test contact is removed
        // right after, and a failed removal is only logged.
        String id = insertItem(TYPE, NAME, DELETED);
        if (id != null && id.length() > 0) {
            if (!MiuiJumpUtil.isMiuiVersion()) {
                // 删除刚插入的测试联系人
                if (deleteItem(id) == 0) {
                    Logger.e(TAG, "checkContactPermissionDeny deleteItem fail.");
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 设置是否已显示过通讯录权限审批指引
     */
    private static void setHasShowContactPermissionGuide(boolean isDirect) {
        Logger.d(TAG, "setHasShowContactPermissionGuide : " + isDirect);
        SharedPrefsSettings.getInstance().putBoolean("H_S_C_P_G", isDirect);
    }

    /**
     * 查询是否已经存在记录
     *
     * @return true为存在，false为不存在
     */

    private static boolean recordAlreadyExists() {
        Logger.d(TAG, "recordAlreadyExists()");
        ContentResolver resolver = AppContext.context.getContentResolver();
        try {
            // Matches aggregated contacts whose display name equals the test contact name string
            // resource.
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{AppContext.context.getString(R.string.check_contact_permission_insert_name)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                Logger.d(TAG, "cursor not null");
                return true;
            } else {
                Logger.d(TAG, "cursor==null||cursor.getCount()<=0");
                if (cursor != null)
                    cursor.close();
                return false;
            }
        } catch (Throwable t) {
            Logger.e(TAG, t.toString());
            return false;
        }

    }

    private static void doCheckByInsBeforeDel(Context context) {
        Logger.d(TAG, "doCheckByInsBeforeDel");
        // Write is judged by whether the insert returned a non-empty id.
        String id = insertItem(TYPE, NAME, DELETED);
        if (id != null && id.length() > 0) {
            canWrite = true;
            Logger.d(TAG, "checkContactPermissionDeny canWrite true.");

            // Read is judged by whether the local contact count is above 0; a count of 0 marks
            // read as denied even when the insert worked.
            if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(context) > 0) {
                canRead = true;
                Logger.d(TAG, "checkContactPermissionDeny canRead true.");
            } else {
                canRead = false;
                Logger.d(TAG, "checkContactPermissionDeny canRead false.");
            }

            // A delete by raw id that removes 0 rows marks delete as refused; on success a second
            // delete by display name sweeps any further copies of the test contact.
            if (deleteItem(id) == 0) {
                canDelete = false;
                Logger.e(TAG, "checkContactPermissionDeny deleteItem fail.");
            } else {
                canDelete = true;
                Logger.d(TAG, "checkContactPermissionDeny deleteItem success.");
                int count = deleteItemByName(AppContext.context.getString(R.string.check_contact_permission_insert_name));
                Logger.d(TAG, "try to delete what we insert.");
                if (count != 0) {
                    Logger.d(TAG, "delete successfully.");
                }
            }
        } else {
            // canDelete keeps the value from the previous check here, since no delete is tried
            // without an inserted id.
            canWrite = false;
            Logger.d(TAG, "checkContactPermissionDeny canWrite false.");

            if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(context) > 0) {
                canRead = true;
                Logger.d(TAG, "checkContactPermissionDeny canRead true.");
            } else {
                canRead = false;
                Logger.d(TAG, "try catch sth. to determine canRead");
            }
        }
    }


    private static void doCheckByDelBeforeIns(Context context) {
        Logger.d(TAG, "doCheckByDelBeforeIns");
        // Deleting the leftover first tests delete; 0 rows removed sets canDelete false and
        // returns early, leaving canRead and canWrite at their previous values.
        int count = deleteItemByName(AppContext.context.getString(R.string.check_contact_permission_insert_name));
        if (count == 0) {
            Logger.d(TAG, "try to delete,can delete=fasle");
            canDelete = false;
            return;
        } else {
            Logger.d(TAG, "try to delete,can delete=true");
            canDelete = true;
        }
        // From here the steps match doCheckByInsBeforeDel, so canDelete is finally decided by
        // deleting the newly inserted raw id.
        String id = insertItem(TYPE, NAME, DELETED);
        if (id != null && id.length() > 0) {
            canWrite = true;
            Logger.d(TAG, "checkContactPermissionDeny canWrite true.");

            if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(context) > 0) {
                canRead = true;
                Logger.d(TAG, "checkContactPermissionDeny canRead true.");
            } else {
                canRead = false;
                Logger.d(TAG, "checkContactPermissionDeny canRead false.");
            }

            if (deleteItem(id) == 0) {
                canDelete = false;
                Logger.e(TAG, "checkContactPermissionDeny deleteItem fail.");
            } else {
                canDelete = true;
                Logger.d(TAG, "checkContactPermissionDeny deleteItem success.");
                count = deleteItemByName(AppContext.context.getString(R.string.check_contact_permission_insert_name));
                Logger.d(TAG, "try to delete what we insert.");
                if (count != 0) {
                    Logger.d(TAG, "delete successfully.");
                }
            }
        } else {
            canWrite = false;
            Logger.d(TAG, "checkContactPermissionDeny canWrite false.");

            if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(context) > 0) {
                canRead = true;
                Logger.d(TAG, "checkContactPermissionDeny canRead true.");
            } else {
                canRead = false;
                Logger.d(TAG, "try catch sth. to determine canRead");
            }
        }
    }

    private static int deleteItem(String raw_id) {
        Logger.d(TAG, "deleteItem");
        // A null or empty id returns 0 without a provider call; callers treat 0 as a failed
        // delete.
        if (raw_id == null || raw_id.length() == 0) {
            return 0;
        } else {
            ContentResolver resolver = AppContext.context.getContentResolver();
            int result = 0;
            try {
                // Returns the number of raw contact rows removed; any Throwable, such as a
                // security refusal, yields 0.
                result = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + "=?", new String[]{raw_id});
            } catch (Throwable e) {
                Logger.e(TAG, "deleteItem " + e.getMessage());
                result = 0;
            }
            return result;
        }
    }

    private static int deleteItemByName(String name) {
        if (TextUtils.isEmpty(name))
            return 0;

        ContentResolver resolver = AppContext.context.getContentResolver();
        int result = 0;
        try {
            // Deletes every raw contact whose display_name column equals name, so duplicates left
            // by earlier probes go together; e.g. two leftovers return 2.
            result = resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                    "display_name=?", new String[]{name});
        } catch (Throwable e) {
            Logger.e(TAG, "deleteItem " + e.getMessage());
            result = 0;
        }
        return result;
    }

    private static String insertItem(String type, String name, String deleted) {
        Logger.d(TAG, "insertItem");
        // Builds a vCard contact with a single FN line holding the test name string resource.
        BackupItem item = new VCardContact();
        VCardLine line = new VCardLine();
        line.appendPart(0, "FN");
        line.appendPart(2, AppContext.context.getString(R.string.check_contact_permission_insert_name));
        item.setContact(line);
        ContactDao nativeDao = DaoFactory.createDao(1);
        // A missing DAO yields null, which callers handle the same way as a failed insert.
        if (null == nativeDao) {
            return null;
        }
        // Callers pass the returned id to deleteItem, which uses it as a raw contact id.
        String id = nativeDao.add(item);
        Logger.d(TAG, "id:" + id);
        return id;
    }


    /**
     * @param aContext 应用context
     */
    public static boolean miuiCheckContactPermission(Context aContext) {
        boolean isgotoMiuiVersion = true;
        // 系统版本判据参见Build.VERSION_CODES类中（目前系统版本与API Level的一致性很强）
        int version = PlatformInfo.getSdkVersion();
        // 在4.4以下版本无此系统支持，因此直接返回true
        if (version < Build.VERSION_CODES.KITKAT) {
            Logger.d(TAG, "checkcontactPermissionBySystem() api < 19");
            return true;
        }
        try {
            // 注意，读与写是两种权限，需要分别获取
            canRead = doCheckContactPermissionBySystem(aContext, "OP_READ_CONTACTS");
            canWrite = doCheckContactPermissionBySystem(aContext, "OP_WRITE_CONTACTS");
            Logger.d(TAG, "checkcontactPermissionBySystem() canRead = " + canRead + " canWrite = " + canWrite);
            // Returns true only when both ops are granted; canDelete and isContactDeny are not
            // touched, so a later checkContactPermisionDenyByCache combines these values with the
            // earlier canDelete.
            isgotoMiuiVersion = canRead && canWrite;
        } catch (Throwable e) {
            // A version or reflection failure counts as granted, and canRead or canWrite keep
            // their old value if the failing call never assigned them.
            isgotoMiuiVersion = true;
            e.printStackTrace();
        }
        return isgotoMiuiVersion;
    }

    /**
     * 通过 AppOpsManager 检查通讯录读写权限（4.4 以上）
     */
    public static boolean checkContactByOpsManager(Context aContext) {
        // Starts true, so on versions before 4.4 the result is granted without any check.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager ops = (AppOpsManager) aContext.getSystemService(Context.APP_OPS_SERVICE);
            if (ops != null) {
                // Binder.getCallingUid returns this process's own uid when no incoming binder call
                // is being handled.
                int read_perm = ops.checkOp(AppOpsManager.OPSTR_READ_CONTACTS,
                        Binder.getCallingUid(), aContext.getPackageName());
                int write_perm = ops.checkOp(AppOpsManager.OPSTR_WRITE_CONTACTS,
                        Binder.getCallingUid(), aContext.getPackageName());
                Logger.d(TAG, "checkOp READ_CONTACTS = " + read_perm);
                Logger.d(TAG, "checkOp WRITE_CONTACTS = " + write_perm);
                // Only mode 0 (AppOpsManager.MODE_ALLOWED) passes here, so mode 3, which
                // doCheckContactPermissionBySystem accepts, counts as denied in this method.
                if (read_perm != 0 || write_perm != 0) {
                    result = false;
                }
            } else {
                // A missing AppOpsManager counts as denied.
                result = false;
            }
        }
        return result;
    }

    /**
     * 检测通讯录权限 true 表示有权限， false 表示权限不足
     *
     * @param ctx 应用context
     * @param permission 权限名字
     * @return 是否有权限
     * @throws Exception 异常
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean doCheckContactPermissionBySystem (Context ctx, String permission) throws Exception {
        int apiLevel = Build.VERSION.SDK_INT;
        // The thrown exception is caught by miuiCheckContactPermission, which then treats access
        // as granted.
        if (apiLevel < 19) {
            throw new Exception("不支持的版本，api19才开始支持");
        }
        String pkg = ctx.getApplicationContext().getPackageName();
        AppOpsManager aPM = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        int uid = ctx.getApplicationInfo().uid;
        // The op code is read reflectively from the static field named by permission (for example
        // "OP_READ_CONTACTS"), then checkOpNoThrow is invoked with that code, the app's uid and
        // package name; a missing field or method throws to the caller.
        Class cls = Class.forName(AppOpsManager.class.getName());
        Method checkOp = cls.getMethod("checkOpNoThrow", int.class, int.class, String.class);
        int target = (Integer) cls.getDeclaredField(permission).get(Integer.class);
        int perm = (int) checkOp.invoke(aPM, target, uid, pkg);

        // Any mode other than 0, 3 or 4, for example 1, yields false.
        Logger.e("checkOp", "perm:" + perm);

        // MODE_ALLOWED、MODE_DEFAULT、MODE_QUERY 均视为有权限
        return perm == MODE_ALLOWED || perm == MODE_DEFAULT || perm == MODE_QUERY;

    }

}
