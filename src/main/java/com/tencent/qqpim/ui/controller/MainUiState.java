/*
 * Holds the latest local and server contact counts and change counts, and turns integer state
 * codes into calls on a SyncStatusView. Callers push counts in through the setters and then send
 * codes to setState; some codes update the view directly and others end in refreshUi. refreshUi
 * reads the stored counts, the login state and stored preferences to pick one display case. While
 * the syncing flag is true, refreshUi does nothing; codes 5, 6, 8, 10, 12 and 17 clear the flag.
 * After release() the view reference is null, so no call that touches the view may follow it.
 */
package com.tencent.qqpim.ui.controller;

import com.tencent.qqpim.R;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.apps.RecordNumProcessor;
import com.tencent.qqpim.sdk.apps.sync.SyncTaskRunner;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.ProgressDispatcher;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.components.listener.SyncStatusView;
import com.tencent.qqpim.ui.util.SyncEntryHelper;
import com.tencent.wscl.wslib.platform.Logger;

public class MainUiState implements ControlListener {
    /**
     * Static, so every instance shares it; it is read and written only through setNetworkReady and
     * isNetworkReady.
     */
    private static boolean sResumeFlag = false;

    /**
     * Static and shared like sResumeFlag, and accessed only through setSyncFlag and getSyncFlag.
     */
    private static boolean sSyncFlag = false;

    private ReleasableCallback callback = null;

    private IAccountInfo accountInfo = null;

    private SyncStatusView statusView = null;

    /**
     * Each of these counts starts at -1 for a count not yet known; refreshUi shows a contact count
     * only when it is 0 or more.
     */
    private int localContactNum = -1;

    private int localAddedCount = -1;

    private int serverContactNum = -1;

    private int serverAddedCount = -1;

    private int serverModifiedCount = -1;

    private int localModifiedCount = -1;

    /**
     * Starts at 0 rather than -1 because refreshUi passes it straight to the view.
     */
    private int abnormalCount = 0;

    private boolean syncing = false;

    /**
     * Account info is fetched once here, and refreshUi asks it for the login state and account on
     * every call.
     */
    public MainUiState(SyncStatusView syncStatusView, ReleasableCallback releasableCallback) {
        this.statusView = syncStatusView;
        this.accountInfo = AccountInfoFactory.getAccountInfo();
        this.callback = releasableCallback;
    }

    public static void setNetworkReady(boolean value) {
        sResumeFlag = value;
    }

    public static boolean isNetworkReady() {
        return sResumeFlag;
    }

    public static void setSyncFlag(boolean value) {
        sSyncFlag = value;
    }

    public static boolean getSyncFlag() {
        return sSyncFlag;
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public int getLocalContactNum() {
        return this.localContactNum;
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setLocalContactNum(int num) {
        this.localContactNum = num;
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public int getServerContactNum() {
        return this.serverContactNum;
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setServerContactNum(int num) {
        this.serverContactNum = num;
    }

    /**
     * Runs the plain setState first. Codes 13 and 14 fall to its default branch and do nothing
     * there, so only their progress is handled here. Example: setState(13, 40) calls
     * statusView.setSyncing(40).
     */
    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setState(int state, int progress) {
        setState(state);
        switch (state) {
            case 13:
                Logger.d("MainUIState", "setState():" + this.syncing + " ESTATE_SYNC_PROGRESS_CHANGED");
                this.statusView.setSyncing(progress);
                return;
            case 14:
                Logger.d("MainUIState", "setState():" + this.syncing + " ESTATE_SYNC_THUMBNAIL_PROGRESS_CHANGED");
                this.statusView.setSyncingThumbnail(progress);
                return;
            default:
                return;
        }
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setState(int state) {
        switch (state) {
            case 1:
                Logger.d("MainUIState", "setState():" + this.syncing + " INIT_UI");
                updateRedDot();
                return;
            case 2:
                Logger.d("MainUIState", "setState():" + this.syncing + " HANDLER_LOCAL_SYNC_CHECK_FINISH");
                // The count is -1 until setLocalContactNum has run, and in that case this code
                // does nothing. Otherwise the count goes to SyncTaskRunner.setSyncType as well as
                // to the view.
                if (this.localContactNum != -1) {
                    SyncTaskRunner.setSyncType(this.localContactNum);
                    this.statusView.setLocalContactNum(this.localContactNum);
                    refreshUi();
                    return;
                }
                return;
            // Codes 3, 11, 16 and 22, the progress codes 13 and 14, and any code not listed are
            // ignored.
            case 3:
            case 11:
            case 16:
            case 22:
            default:
                return;
            case 4:
                Logger.d("MainUIState", "setState():" + this.syncing + " ON_RESUME_SYNCING");
                this.statusView.showSyncStart();
                return;
            case 5:
                // The flag is cleared first because refreshUi, reached through reloadAndRefresh,
                // returns at once while it is true.
                this.syncing = false;
                Logger.d("MainUIState", "setState():" + this.syncing + " ON_RESUME_NOT_SYNCING");
                clearSyncState();
                updateRedDot();
                int contactNum = RecordNumProcessor.getContactNum();
                // A -1 from RecordNumProcessor leaves the stored server count unchanged.
                if (contactNum != -1) {
                    this.serverContactNum = contactNum;
                    this.statusView.setServerContactNum(contactNum);
                }
                reloadAndRefresh();
                return;
            case 6:
                this.syncing = false;
                Logger.d("MainUIState", "setState():" + this.syncing + " RESULT_CANCELED");
                this.statusView.resetState();
                return;
            case 7:
                Logger.d("MainUIState", "setState():" + this.syncing + " MSG_SECURITY_INIT_FINISH");
                // Unlike code 5, a -1 result is stored, which leaves the server count unknown for
                // refreshUi.
                this.serverContactNum = RecordNumProcessor.getContactNum();
                if (this.serverContactNum != -1) {
                    this.statusView.setServerContactNum(this.serverContactNum);
                    return;
                }
                return;
            case 8:
                this.syncing = false;
                Logger.d("MainUIState", "setState():" + this.syncing + " MSG_SECURITY_INIT_FINISH_RESULT_UNSUCC");
                this.statusView.resetState();
                return;
            case 9:
                // From here on refreshUi is a no-op until a stop, cancel, error or finish code, or
                // setSyncing(false), clears the flag.
                this.syncing = true;
                Logger.d("MainUIState", "setState():" + this.syncing + " HANDLER_START_SYNC");
                this.statusView.showNoContacts();
                this.statusView.setSyncing(0);
                return;
            case 10:
                this.syncing = false;
                Logger.d("MainUIState", "setState():" + this.syncing + " HANDLER_STOP_SYNC");
                this.statusView.resetState();
                return;
            case 12:
                this.syncing = false;
                Logger.d("MainUIState", "setState():" + this.syncing + " HANDLER_INIT_UNKONW_ERR");
                this.statusView.resetState();
                return;
            case 15:
                Logger.d("MainUIState", "setState():" + this.syncing + " ESTATE_SYNC_THUMBNAIL_BEGIN");
                this.statusView.setSyncingThumbnailBegin();
                this.statusView.setSyncingThumbnail(0);
                return;
            case 17:
                // The flag must be false before refreshUi at the end of this case, or that refresh
                // would return without updating the view.
                this.syncing = false;
                Logger.d("MainUIState", "setState():" + this.syncing + " SYNC_ALL_FINISHED");
                this.statusView.resetState();
                clearSyncState();
                refreshUi();
                return;
            case 18:
                Logger.d("MainUIState", "setState():" + this.syncing + " REFRESH_UI");
                refreshUi();
                return;
            case 19:
                Logger.d("MainUIState", "setState():" + this.syncing + " SHOW_CUSTOM_DIALOG");
                this.statusView.resetState();
                return;
            case 20:
                // Codes 20 and 21 only switch the view's transfer direction and leave the syncing
                // flag as it is.
                this.statusView.setSyncingDownload();
                return;
            case 21:
                this.statusView.setSyncingUpload();
                return;
        }
    }

    private void clearSyncState() {
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void updateRedDot() {
        // The preference defaults to false, so the dot stays hidden until that key has been stored
        // as true.
        boolean visible = PreferenceStore.getInstance().getBoolean("D_N_S_R_D_O_M_M", false);
        this.statusView.setTopbarRightRedDotVisible(visible, R.drawable.red_center);
    }

    private void reloadAndRefresh() {
        // The callback is released before the refresh, so any work it does on release comes before
        // the view is redrawn.
        this.callback.onRelease();
        refreshUi();
    }

    private void refreshUi() {
        String account;
        // Checks run in a fixed order, and each display case returns early. Not logged in, then
        // server empty, then local empty, then both empty, then first use, then the normal
        // last-sync view.
        if (this.syncing) {
            return;
        }
        // The stored int preference, which defaults to -1, is forwarded to ProgressDispatcher only
        // while PlatformInfo reports not checked.
        if (!PlatformInfo.isChecked()) {
            ProgressDispatcher.notifyProgress(PreferenceStore.getInstance().getInt("LGA_S_4_3", -1));
        }
        // Logged out, the view shows the login action with both change counters at 0, and the
        // stored counts are not shown.
        if (!this.accountInfo.isLogined()) {
            this.statusView.setServerContactNumNull();
            this.statusView.setClickBigBtnToLogin();
            this.statusView.setContactServerChanged(0);
            this.statusView.setContactLocalChanged(0);
            return;
        }
        account = this.accountInfo.getAccount();
        // Known counts are shown before the null-account check, so they still appear when the
        // account is null.
        if (this.localContactNum >= 0) {
            this.statusView.setLocalContactNum(this.localContactNum);
        }
        if (this.serverContactNum >= 0) {
            this.statusView.setServerContactNum(this.serverContactNum);
        }
        if (account == null) {
            return;
        }
        boolean firstUse = SyncEntryHelper.isFirstUse();
        // A local count of -1 also passes the "not zero" test. Example: local 120 and server 0 on
        // a later use gives setNetEmpty(false) with all counters at 0.
        if (this.serverContactNum == 0 && this.localContactNum != 0) {
            if (firstUse) {
                this.statusView.setNetEmpty(true);
            } else {
                this.statusView.setNetEmpty(false);
            }
            this.statusView.setContactServerChanged(0);
            this.statusView.setContactLocalChanged(0);
            this.statusView.setContactAbnormalDetected(0);
            return;
        }
        // This case requires a positive server count. Local 0 with server -1 matches none of the
        // empty cases and goes on to the first-use check.
        if (this.localContactNum == 0 && this.serverContactNum > 0) {
            if (firstUse) {
                this.statusView.setLocalEmpty(true);
            } else {
                this.statusView.setLocalEmpty(false);
            }
            this.statusView.setContactServerChanged(0);
            this.statusView.setContactLocalChanged(0);
            this.statusView.setContactAbnormalDetected(0);
            return;
        }
        if (this.localContactNum == 0 && this.serverContactNum == 0) {
            this.statusView.setLocalAndNetAreEmpty();
            this.statusView.setContactServerChanged(0);
            this.statusView.setContactLocalChanged(0);
            this.statusView.setContactAbnormalDetected(0);
            return;
        }
        if (firstUse) {
            this.statusView.setNewExperience();
            this.statusView.setContactServerChanged(0);
            this.statusView.setContactLocalChanged(0);
            this.statusView.setContactAbnormalDetected(0);
            return;
        }
        // A stored time of 0, which is also the default, means no sync time has been recorded.
        long lastSyncTime = PreferenceStore.getInstance().getLong("L_C_S_T", 0L);
        if (lastSyncTime == 0) {
            this.statusView.setBeforeFirstFastSync();
        } else {
            this.statusView.setLastSync(lastSyncTime);
        }
        // Before the setters have run, both server counts are -1, and an unknown count adds 0 here.
        this.statusView.setContactServerChanged(Math.max(0, this.serverAddedCount) + Math.max(0, this.serverModifiedCount));
        // The local change count and the abnormal count are never both shown. Example: 3 added and
        // 2 modified shows 5 local changes and 0 abnormal. If the sum is 0 or less, the stored
        // abnormal count is shown instead.
        if (this.localAddedCount + this.localModifiedCount > 0) {
            Logger.i("MainUIState", "有联系人变更");
            this.statusView.setContactLocalChanged(this.localAddedCount + this.localModifiedCount);
            this.statusView.setContactAbnormalDetected(0);
        } else {
            Logger.i("MainUIState", "无联系人变更，需要检查异常联系人逻辑");
            this.statusView.setContactLocalChanged(0);
            this.statusView.setContactAbnormalDetected(this.abnormalCount);
        }
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public boolean isSyncing() {
        return this.syncing;
    }

    /**
     * Sets the flag without touching the view. Setting false lets the next refreshUi or state code
     * redraw.
     */
    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setSyncing(boolean value) {
        this.syncing = value;
    }

    /**
     * Shows the login prompt and then drops the view, which is why the view call has to come
     * first.
     */
    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void release() {
        this.statusView.showLoginPrompt();
        this.statusView = null;
    }

    /**
     * Makes the same view call as code 4, without logging.
     */
    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void showSyncStart() {
        this.statusView.showSyncStart();
    }

    /**
     * Stored only; it reaches the view at the next refreshUi that gets past the earlier display
     * cases, where it is added to localModifiedCount.
     */
    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setLocalAddedCount(int count) {
        this.localAddedCount = count;
    }

    /**
     * Shown only when the local added and modified counts sum to 0 or less.
     */
    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setAbnormalCount(int count) {
        this.abnormalCount = count;
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setLocalModifiedCount(int count) {
        this.localModifiedCount = count;
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public int getLocalModifiedCount() {
        return this.localModifiedCount;
    }

    /**
     * Each server change count is floored at 0 before the two are summed in refreshUi.
     */
    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setServerAddedCount(int count) {
        this.serverAddedCount = count;
    }

    @Override // com.tencent.qqpim.ui.controller.ControlListener
    public void setServerModifiedCount(int count) {
        this.serverModifiedCount = count;
    }
}
