/*
 * Turns numeric sync-step codes into calls on a SyncStateView and keeps the counters that decide
 * which summary the view shows. showMessage is the dispatcher, and setProgress passes every step
 * through it first. Codes 2 and 23 each mark their side, local or server, as refreshed; whichever
 * arrives second sends code 24, which clears both marks through start() and redraws the change
 * summary. refreshUI and refreshUIAfterContactNumGet choose one of several view states from login
 * status and the two counts, and both do nothing while syncing is true. The local count and both
 * pending flags are static, so every instance shares them; the other counters belong to each
 * instance.
 */
package com.tencent.belnonor.ui.accesslayer;

import account.AccountApiProvider;
import account.AccountInfoApi;
import android.text.TextUtils;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import account.login2.ContactRecordCounter;
import prefs.SharedPrefsSettings;
import sync.SyncManager;
import app.ui.util.SyncInitUtil;
import ui.sync.SyncStateView;

/**
 * 主界面同步内容视图的业务逻辑
 */
public class MainUIState implements SyncViewActions {

    /**
     * Log tag used by every FileLog call in this class.
     */
    private final static String tag = "m";

    /**
     * Asked by refreshSyncInfo to recount contacts; only code 5 reaches it.
     */
    private ContactCountListener contactsRefresher = null;
    /**
     * Fetched once in the constructor; its login state and account name are queried again on each
     * refresh.
     */
    private AccountInfoApi account = null;
    /**
     * Every state change ends as a call on this view; release() sets it to null.
     */
    private SyncStateView view = null;

    /**
     * 本地同步带来的添加数量
     */
    private int localAddedCount = -1;
    /**
     * 本地同步带来的删除数量
     */
    private int localDeletedCount = -1;
    /**
     * 云端服务器联系人数量
     */
    private int serverContactNum = -1;
    /**
     * 云端服务器联系人因为同步带来的添加数量
     */
    private int serverAddedCount = -1;
    /**
     * 云端服务器联系人因为同步带来的删除数量
     */
    private int serverRemovedCount = -1;
    /**
     * 异常联系人数量
     */
    private int abnormalContactCount = 0;

    /**
     * Set true by codes 9 and 22 and by setSyncing, cleared by the codes that end a sync. While
     * true, codes 2, 3 and 23 and all three refresh methods return without touching the view.
     */
    private boolean syncing = false;

    /**
     * 本地联系人数量
     */
    private static int localContactNum = -1;

    /**
     * Only written and read through the static accessors below; nothing else in this class reads
     * it.
     */
    private static boolean jumpFromDoctorDetect = false;

    /**
     * Static, so the flags are shared by all instances. The local flag is set by code 2 and the
     * server flag by code 23, and start() clears both.
     */
    private static boolean serverRefreshPending = false;
    private static boolean localRefreshPending  = false;

    /**
     * Writes the static syncFlag declared further down; Java resolves a field no matter where in
     * the class it is declared.
     */
    public static void setSyncFlag(boolean isTrue) {
        syncFlag = isTrue;
    }

    private int lastState = -1;

    private static boolean syncFlag = false;

    /**
     * Each change is logged before it is stored.
     */
    public static void setJumpFromDoctorDetect(boolean isTrue) {
        FileLog.logInfo(tag, "setJumpFromDoctorDetect = " + isTrue);
        jumpFromDoctorDetect = isTrue;
    }

    public static boolean isJumpFromDoctorDetect() {
        return jumpFromDoctorDetect;
    }

    /**
     * Lets callers without an instance read the shared local count; -1 means no count has been
     * stored yet.
     */
    public static int getLocalContactNumStatic() {
        return localContactNum;
    }

    /**
     * The view and refresher are stored as given; every later view call assumes the view is not
     * null.
     */
    public MainUIState(SyncStateView view, ContactCountListener contactsRefresher) {
        this.view = view;
        this.account = AccountApiProvider.getAccount();
        this.contactsRefresher = contactsRefresher;
    }

    /**
     * Reads and writes the shared local contact count.
     */
    @Override
    public int getLocalContactNum() {
        return localContactNum;
    }

    @Override
    public void setLocalContactNum(int p) {
        // Writes the static field, so the new value is seen by every instance and by
        // getLocalContactNumStatic.
        localContactNum = p;
    }

    /**
     * getCloudContactNum and setCloudContactNum read and write the server contact count.
     */
    @Override
    public int getCloudContactNum() {
        return serverContactNum;
    }

    @Override
    public void setCloudContactNum(int value) {
        // Instance field, unlike the local count; code 7 also overwrites it with
        // ContactRecordCounter's value.
        serverContactNum = value;
    }

    /**
     * 设置进度
     */
    @Override
    public void setProgress(int step, int progress) {
        // showMessage has no case for 13 or 14, so those fall to its default, and only the switch
        // below acts on them.
        showMessage(step);
        switch (step) {
            case 13: {
                FileLog.logInfo(tag, "setState():" + syncing + " ESTATE_SYNC_PROGRESS_CHANGED");
                view.setSyncing(progress);
                break;
            }
            case 14: {
                FileLog.logInfo(tag, "setState():" + syncing + " ESTATE_SYNC_THUMBNAIL_PROGRESS_CHANGED");
                view.setSyncingThumbnail(progress);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 消息分发
     */
    @Override
    public void showMessage(int step) {
        // Codes that end a sync (5, 6, 8, 10, 12, 17) clear syncing, and 9 and 22 set it; any code
        // not listed falls to default and does nothing.
        switch (step) {
            case 6: // RESULT_CANCELED
                syncing = false;
                FileLog.logInfo(tag, "setState():false RESULT_CANCELED");
                view.setSyncIdle();
                break;
            case 12: // HANDLER_INIT_UNKONW_ERR
                syncing = false;
                FileLog.logInfo(tag, "setState():false HANDLER_INIT_UNKONW_ERR");
                view.setSyncIdle();
                break;
            case 7: // MSG_SECURITY_INIT_FINISH
                FileLog.logInfo(tag, "setState():" + syncing + " MSG_SECURITY_INIT_FINISH");
                // -1 means the counter has no value yet; in that case the view keeps the server
                // number it already shows.
                serverContactNum = ContactRecordCounter.getServerContactNum();
                if (serverContactNum != -1) {
                    view.setServerContactNum(serverContactNum);
                }
                break;
            case 8: // MSG_SECURITY_INIT_FINISH_RESULT_UNSUCC
                syncing = false;
                FileLog.logInfo(tag, "setState():false MSG_SECURITY_INIT_FINISH_RESULT_UNSUCC");
                view.setSyncIdle();
                break;
            case 15: // ESTATE_SYNC_THUMBNAIL_BEGIN
                FileLog.logInfo(tag, "setState():" + syncing + " ESTATE_SYNC_THUMBNAIL_BEGIN");
                view.setSyncingThumbnailBegin();
                view.setSyncingThumbnail(0);
                break;
            case 17: // SYNC_ALL_FINISHED
                syncing = false;
                FileLog.logInfo(tag, "setState():false SYNC_ALL_FINISHED");
                view.setSyncIdle();
                // onSyncIdle is empty. Because syncing was cleared two lines up, the next call
                // does not return early and shows the login prompt when logged out.
                onSyncIdle();
                refreshSyncInfoExceptContactNum();
                break;
            case 1: // INIT_UI
                FileLog.logInfo(tag, "setState():" + syncing + " INIT_UI");
                reset();
                break;
            case 4: // ON_RESUME_SYNCING
                FileLog.logInfo(tag, "setState():" + syncing + " ON_RESUME_SYNCING");
                view.setSyncDone();
                break;
            case 5: // ON_RESUME_NOT_SYNCING
                syncing = false;
                FileLog.logInfo(tag, "setState():false ON_RESUME_NOT_SYNCING");
                // syncing is cleared first so that refreshSyncInfoExceptContactNum does not stop
                // early; the recount request to contactsRefresher comes last.
                onSyncIdle();
                reset();
                refreshSyncInfoExceptContactNum();
                refreshSyncInfo();
                break;
            case 18: // REFRESH_UI
                FileLog.logInfo(tag, "setState():" + syncing + " REFRESH_UI");
                refreshUI();
                break;
            case 9: // HANDLER_START_SYNC
                syncing = true;
                FileLog.logInfo(tag, "setState():true HANDLER_START_SYNC");
                view.setSyncFailed();
                view.setSyncing(0);
                break;
            case 10: // HANDLER_STOP_SYNC
                syncing = false;
                FileLog.logInfo(tag, "setState():false HANDLER_STOP_SYNC");
                view.setSyncIdle();
                break;
            case 2: // HANDLER_LOCAL_SYNC_CHECK_FINISH
                // Ignored while syncing, and until setLocalContactNum has stored a count other
                // than -1.
                if (syncing == true) {
                    break;
                }
                if (localContactNum == -1) {
                    break;
                }
                FileLog.logInfo(tag, "handle contact num  : HANDLER_LOCAL_SYNC_CHECK_FINISH");
                SyncManager.setPendingCode(localContactNum);
                view.setLocalContactNum(localContactNum);
                setLocalContactNum(localContactNum);
                // Example: if code 23 has already set the server flag, this sets the local flag
                // and sends 24, which clears both and redraws; if 23 comes later, it does the same
                // from its side.
                setLocalRefreshPending(true);
                if (isServerRefreshPending()) {
                    showMessage(24);
                }
                break;
            case 23: // HANDLE_GET_SERVER_CONTACT_FINISH
                if (syncing == true) {
                    break;
                }
                // When logged out, the server number is blanked instead and no flag is set, so
                // code 24 cannot follow from this code.
                if (account.isLogined()) {
                    if (serverContactNum != -1) {
                        FileLog.logInfo(tag, "handle contact num  : HANDLE_GET_SERVER_CONTACT_FINISH");
                        view.setServerContactNum(serverContactNum);
                        setServerRefreshPending(true);
                        if (isLocalRefreshPending()) {
                            showMessage(24);
                        }
                    }
                } else {
                    view.setServerContactNumNull();
                }
                break;
            // Does the same as code 2 but sets no pending flag, so it never leads to code 24.
            case 3: // HANDLE_GET_LOCAL_CONTACT_NUM_FINISH
                if (syncing == true) {
                    break;
                }
                if (localContactNum == -1) {
                    break;
                }
                FileLog.logInfo(tag, "handle contact num  : HANDLE_GET_LOCAL_CONTACT_NUM_FINISH");
                SyncManager.setPendingCode(localContactNum);
                view.setLocalContactNum(localContactNum);
                setLocalContactNum(localContactNum);
                break;
            case 24: // HANDLE_REFRESH_UI_AFTER_CONTACT_NUM_GET
                FileLog.logInfo(tag, "handle contact num  : HANDLE_REFRESH_UI_AFTER_CONTACT_NUM_GET");
                // Both flags are cleared before the redraw, so a new pair of 2 and 23 is needed
                // before the next 24.
                start();
                refreshUIAfterContactNumGet();
                break;
            case 19: // SHOW_CUSTOM_DIALOG
                FileLog.logInfo(tag, "setState():" + syncing + " SHOW_CUSTOM_DIALOG");
                view.setSyncIdle();
                break;
            // Codes 20 and 21 only switch the view between download and upload; they neither log
            // nor change syncing.
            case 20:
                view.setSyncingDownload();
                break;
            case 21:
                view.setSyncingUpload();
                break;
            case 22: // HANDLER_SYNC_INIT
                FileLog.logInfo(tag, "HANDLER_SYNC_INIT");
                syncing = true;
                view.setSyncFailed();
                view.setSyncing(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void reset() {
        // The red dot is shown only if this preference key holds true; an unset key gives false.
        boolean mShowRedDot = SharedPrefsSettings.getInstance().getBoolean("D_N_S_R_D_O_M_M", false);

        view.setTopbarRightRedDotVisible(mShowRedDot, R.drawable.pimui_red_center);
    }

    /**
     * 空实现
     */
    private void onSyncIdle() {

    }

    /**
     * 通知刷新联系人数量
     */
    private void refreshSyncInfo() {
        FileLog.logInfo(tag, "calling refreshContactsCount() from refreshSyncInfo");
        FileLog.logInfo(tag, "check time : refreshContactsCount MainUIState->refreshSyncInfo");
        // Reached only from code 5; the refresher stored by the constructor is used directly.
        contactsRefresher.refreshContactsCount();
    }

    /**
     * 按登录状态和联系人数量刷新同步显示模块的视图
     */
    private void refreshUI() {
        // No redraw while a sync runs; the next REFRESH_UI or code 24 after it ends draws the
        // current values.
        if (syncing) {
            return;
        }
        // Logged out: the server number is blanked, the big button asks for login, and both change
        // badges are zeroed.
        if (!account.isLogined()) {
            view.setServerContactNumNull();
            view.setClickBigBtnToLogin();
            view.setContactServerChanged(0);
            view.setContactLocalChanged(0);
        } else {
            FileLog.logInfo(tag, "check time : refreshContactsCount MainUIState -> refreshUI");
            // A count still at -1 has not been loaded and is left off the view.
            if (localContactNum >= 0) {
                view.setLocalContactNum(localContactNum);
            }
            if (serverContactNum >= 0) {
                view.setServerContactNum(serverContactNum);
            }

            // With an empty account name, only the counts above are drawn and the summary below is
            // skipped.
            if (TextUtils.isEmpty(account.getAccount())) {
                return;
            }

            // The result is passed to setNetEmpty and setLocalEmpty as given, and in the last
            // branch it selects the new-experience view.
            boolean ifProfileSynced = SyncInitUtil.isNeedRunInitSync();
            // Branch order matters. Example: local -1 with server 0 takes this branch, because -1
            // != 0; local 0 with server -1 matches none of the first three and falls to the last
            // one.
            if (serverContactNum == 0 && localContactNum != 0) {
                if (ifProfileSynced) {
                    view.setNetEmpty(true);
                } else {
                    view.setNetEmpty(false);
                }
                view.setContactServerChanged(0);
                view.setContactLocalChanged(0);
                view.setContactAbnormalDetected(0);
            } else if (localContactNum == 0 && serverContactNum > 0) {
                if (ifProfileSynced) {
                    view.setLocalEmpty(true);
                } else {
                    view.setLocalEmpty(false);
                }
                view.setContactServerChanged(0);
                view.setContactLocalChanged(0);
                view.setContactAbnormalDetected(0);
            } else if (localContactNum == 0 && serverContactNum == 0) {
                view.setLocalAndNetAreEmpty();
                view.setContactServerChanged(0);
                view.setContactLocalChanged(0);
                view.setContactAbnormalDetected(0);
            } else {
                if (ifProfileSynced) {
                    FileLog.logInfo(tag, "need sync init");
                    view.setNewExperience();
                    view.setContactServerChanged(0);
                    view.setContactLocalChanged(0);
                    view.setContactAbnormalDetected(0);
                } else {
                    // A stored time of 0, which is also the default when the key is missing, shows
                    // the before-first-sync view; any other value is passed to setLastSync.
                    long appFirstRunTime = SharedPrefsSettings.getInstance().getLong("L_C_S_T", 0);
                    if (appFirstRunTime == 0) {
                        view.setBeforeFirstFastSync();
                    } else {
                        view.setLastSync(appFirstRunTime);
                    }

                    // With at most 2 local contacts, which includes -1, all three badges are
                    // zeroed.
                    if (localContactNum <= 2) {
                        view.setContactServerChanged(0);
                        view.setContactLocalChanged(0);
                        view.setContactAbnormalDetected(0);
                    } else {
                        //显示相关逻辑
                        view.setContactServerChanged(serverAddedCount + serverRemovedCount);
                        // The counters start at -1, so if setAddedNum and setDeletedNum were never
                        // called the sum is -2 and the abnormal count is shown instead; for
                        // example, added 3 and deleted 0 give 3 local changes.
                        if (localAddedCount + localDeletedCount > 0) {
                            FileLog.logInfo(tag, "有联系人变更," + (localAddedCount + localDeletedCount));
                            view.setContactLocalChanged(localAddedCount + localDeletedCount);
                            view.setContactAbnormalDetected(0);
                        } else {
                            FileLog.logInfo(tag, "无联系人变更，需要检查异常联系人逻辑，" + abnormalContactCount);
                            view.setContactLocalChanged(0);
                            view.setContactAbnormalDetected(abnormalContactCount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles only the logged-out case; when logged in it changes nothing.
     */
    private void refreshSyncInfoExceptContactNum() {
        FileLog.logInfo(tag, "check time : refreshContactsCount MainUIState -> refreshSyncInfoExceptContactNum");
        if (syncing) {
            return;
        }

        if (!account.isLogined()) {
            view.setServerContactNumNull();
            view.setClickBigBtnToLogin();
        }
    }

    /**
     * Reached only from code 24. It builds the same summary as refreshUI but draws no counts,
     * shows no login prompt and uses no net-empty view.
     */
    private void refreshUIAfterContactNumGet() {
        if (syncing) {
            return;
        }

        if (!account.isLogined()) {
            view.setContactServerChanged(0);
            view.setContactLocalChanged(0);
        } else {
            if (TextUtils.isEmpty(account.getAccount())) {
                return;
            }

            boolean ifProfileSynced = SyncInitUtil.isNeedRunInitSync();
            // Unlike refreshUI, this case only zeroes the badges and does not call setNetEmpty.
            if (serverContactNum == 0 && localContactNum != 0) {
                view.setContactServerChanged(0);
                view.setContactLocalChanged(0);
                view.setContactAbnormalDetected(0);
            } else if (localContactNum == 0 && serverContactNum > 0) {
                if (ifProfileSynced) {
                    view.setLocalEmpty(true);
                } else {
                    view.setLocalEmpty(false);
                }
                view.setContactServerChanged(0);
                view.setContactLocalChanged(0);
                view.setContactAbnormalDetected(0);
            } else if (localContactNum == 0 && serverContactNum == 0) {
                view.setLocalAndNetAreEmpty();
                view.setContactServerChanged(0);
                view.setContactLocalChanged(0);
                view.setContactAbnormalDetected(0);
            } else {
                if (ifProfileSynced) {
                    FileLog.logInfo(tag, "need sync init");
                    view.setNewExperience();
                    view.setContactServerChanged(0);
                    view.setContactLocalChanged(0);
                    view.setContactAbnormalDetected(0);
                } else {
                    long appFirstRunTime = SharedPrefsSettings.getInstance().getLong("L_C_S_T", 0);
                    if (appFirstRunTime == 0) {
                        view.setBeforeFirstFastSync();
                    } else {
                        view.setLastSync(appFirstRunTime);
                    }

                    if (localContactNum <= 2) {
                        view.setContactServerChanged(0);
                        view.setContactLocalChanged(0);
                        view.setContactAbnormalDetected(0);
                    } else {
                        //显示相关逻辑
                        view.setContactServerChanged(serverAddedCount + serverRemovedCount);
                        if (localAddedCount + localDeletedCount > 0) {
                            FileLog.logInfo(tag, "有联系人变更," + (localAddedCount + localDeletedCount));
                            view.setContactLocalChanged(localAddedCount + localDeletedCount);
                            view.setContactAbnormalDetected(0);
                        } else {
                            FileLog.logInfo(tag, "无联系人变更，需要检查异常联系人逻辑，" + abnormalContactCount);
                            view.setContactLocalChanged(0);
                            view.setContactAbnormalDetected(abnormalContactCount);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public void setSyncing(boolean isVisiable) {
        // Lets outside code open or close the gate that the refresh methods and codes 2, 3 and 23
        // check.
        syncing = isVisiable;
    }

    /**
     * Fill the change counters used by the refresh logic: setAddedNum sets local adds,
     * setDeletedNum local deletes, setServerAddNum server adds, setServerModifyNum server removes,
     * and setChangedNum the abnormal count.
     */
    @Override
    public void setAddedNum(int count) {
        localAddedCount = count;
    }

    @Override
    public void setChangedNum(int count) {
        abnormalContactCount = count;
    }

    @Override
    public void setDeletedNum(int count) {
        localDeletedCount = count;
    }

    @Override
    public void release() {
        // After this the view is null, so no method that touches the view may be called on this
        // instance again.
        view.setSyncStarted();
        view = null;
    }

    @Override
    public void cancel() {
        // Only updates the view; syncing is left as it is.
        view.setSyncPaused();
    }

    @Override
    public int getDeletedNum() {
        return localDeletedCount;
    }

    @Override
    public void setServerAddNum(int count) {
        serverAddedCount = count;
    }

    @Override
    public void setServerModifyNum(int count) {
        serverRemovedCount = count;
    }

    @Override
    public void start() {
        // Clears both flags, so the next code 24 needs fresh 2 and 23 codes first.
        setServerRefreshPending(false);
        setLocalRefreshPending(false);
    }

    public void setLocalRefreshPending(boolean pending) {
        // An instance setter that writes a static field, so one instance's call changes the flag
        // for all of them.
        MainUIState.localRefreshPending = pending;
    }

    public void setServerRefreshPending(boolean pending) {
        MainUIState.serverRefreshPending = pending;
    }

    public boolean isLocalRefreshPending() {
        return localRefreshPending;
    }

    public boolean isServerRefreshPending() {
        return serverRefreshPending;
    }

}
