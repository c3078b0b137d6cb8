/*
 * Fills the info block's time and change lines from the account state and three asynchronous
 * lookups. refresh first checks login and whether an initial sync is pending; either case shows a
 * fixed state and stops there. Otherwise it resets the recorded flags and, on a background thread,
 * reads the sync-time value and asks ContactCache for local changes, cloud changes and a local
 * contact count. Each callback stores its count and sets its recorded flag. Whichever callback
 * finds the other two flags already set posts NUM_NORMAL. showState draws on the UI thread and
 * tells ChangeInfoListener whether a change count is shown.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock;

import app.ui.util.SyncInitUtil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;
import executor.BackgroundExecutor;
import app.contacts2.ContactCache;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.ViewOffsetAnimator;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class SyncInfoController {

    private final static String TAG = "a";

    /**
     * These fields are volatile because they are written on the background thread and callback
     * threads and read in showState's UI-thread runnable.
     */
    private volatile int contactChangeNum = 0;
    private volatile int daysSinceSync = 0;
    private int lastState = 0;
    /**
     * Set from the cloud callback's cFirst. When it and remoteSyncCount are both 0, showState
     * shows the no-change text even when there are changes.
     */
    private int netFirstCount = 0;
    /**
     * The count from observeRemoteCount, or -1 when that lookup fails. showState compares it
     * against 2 to pick its text.
     */
    private int remoteSyncCount = 0;
    /**
     * -1 means no value has been shown yet. showState compares these with the new values to skip
     * redrawing text that has not changed.
     */
    private int lastContactNumDisplay = -1;
    private int lastTimeDisplay = -1;


    private boolean hasLocalChange = false;


    private Activity activity;
    private SyncInfoBlock infoBlock;
    private ViewOffsetAnimator progressView;
    private Animation alphaAnim;
    /**
     * Both stay -1 until their callback sets them. showState counts -1 as 0.
     */
    private int localChangeNum = -1;
    private int netChangeNum = -1;

    /**
     * resetFlags clears the local, net and time flags; remoteRecorded is only ever set to true, by
     * observeRemoteCount's callbacks.
     */
    private volatile boolean localRecorded = false;
    private volatile boolean netRecorded = false;
    private volatile boolean remoteRecorded = false;
    private volatile boolean timeRecorded = false;

    private boolean permissionDenied = false;
    private AccountInfoApi loginManager;
    private ChangeInfoListener listener;


    /**
     * -1 before anything is shown; after that, the ITEM_STATE last drawn into the change line and
     * the time line.
     */
    private int changeInfoLastState = -1;
    private int timeInfoLastState = -1;


    public SyncInfoController(SyncInfoBlock infoBlock, Activity activity) {
        this.infoBlock = infoBlock;
        this.activity = activity;
        progressView = new ViewOffsetAnimator(infoBlock, 0.25f);
    }


    /**
     * The login and init-sync checks both return before the flags are reset, so no lookups start
     * in those states. The lock is on the controller itself. The force flag reaches the
     * local-change and cloud-change lookups.
     */
    public void refresh(boolean force) {
        synchronized (this) {
            loginManager = AccountApiProvider.getAccount();
            if (!loginManager.isLogined()) {
                FileLog.logInfo(TAG, "!isLogined");
                showState(ITEM_STATE.SYNC_STATE_ERROR_ACCOUNT);
                return;
            }
            if (SyncInitUtil.isNeedRunInitSync()) {
                showState(ITEM_STATE.SYNC_STATE_DETAIL_CHOOSE);
                return;
            }
            // alphaAnim is only set by playFadeOut, whose fill-after leaves the block invisible;
            // this clears it before new text arrives.
            if (alphaAnim != null) {
                infoBlock.clearAnimation();
                infoBlock.invalidate();
            }
            FileLog.logInfo(TAG, "REFRESH ");
            resetFlags();
            FileLog.logInfo(TAG, "record :" + Boolean.toString(netRecorded)
                    + "   local : " + Boolean.toString(localRecorded)
                    + "   time : " + Boolean.toString(timeRecorded));
            // Cleared only on a refresh that passes both checks; ERROR_CAN_NOT_OBSERVE sets it
            // again.
            permissionDenied = false;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs later on another thread, so login is checked again before
                    // the slow work.
                    if (!loginManager.isLogined()) {
                        FileLog.logInfo(TAG, "!isLogined");
                        showState(ITEM_STATE.SYNC_STATE_ERROR_ACCOUNT);
                        return;
                    }
                    updateLastSyncTime();
                    // Reset before the lookups; showState's NUM_NORMAL case works the real total
                    // out again from netChangeNum and localChangeNum.
                    contactChangeNum = 0;
                    observeLocalChange(force);
                    observeNetChange(force);
                    observeRemoteCount(force);
                }


            });
        }

    }

    public void setPreviewListener(PreviewClickListener listener) {
        if (listener == null || infoBlock == null) {
            return;
        }
        infoBlock.setPreBtnClickListener(listener);
    }


    /**
     * Adds a guard for a missing or finishing activity; showState itself posts to the UI thread
     * again, so the drawing runs one UI turn later.
     */
    private void postStateOnUi(final int state) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showState(state);
            }
        });
    }

    /**
     * lastState is written on the caller's thread before the activity checks; all view and
     * listener work happens in the posted runnable.
     */
    private void showState(int state) {
        lastState = state;
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case ITEM_STATE.SYNC_STATE_NONE:
                        if (listener != null) {
                            listener.onChangeInfoShown(false);
                        }
                        break;
                    case ITEM_STATE.TIME_NORMAL:
                        FileLog.logInfo(TAG, "TIME_NORMAL");
                        // Skips redrawing when the same daysSinceSync value is already shown under
                        // TIME_NORMAL; for example, 5 shown and 5 again. After any other state has
                        // drawn the time line, it is redrawn.
                        if (lastTimeDisplay == daysSinceSync && lastTimeDisplay != -1 && timeInfoLastState == ITEM_STATE.TIME_NORMAL) {
                            break;
                        }
                        if (daysSinceSync == 0) {
                            infoBlock.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_no_sync_tips));
                        } else {
                            infoBlock.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_long_time_no_sync_tips, daysSinceSync));
                        }
                        lastTimeDisplay = daysSinceSync;
                        timeInfoLastState = ITEM_STATE.TIME_NORMAL;
                        break;
                    case ITEM_STATE.NUM_NORMAL:
                        FileLog.logInfo(TAG, "NUM_NORMAL");
                        // Each part stays -1 until its callback sets it and is then counted as 0.
                        // For example, local 3 with no cloud result gives 3, and neither result
                        // gives 0, which falls to the no-change text.
                        contactChangeNum = Math.max(netChangeNum, 0) + Math.max(localChangeNum, 0);
                        FileLog.logInfo(TAG, "mContactChangeNum : " + Integer.toString(contactChangeNum));
                        FileLog.logInfo(TAG, "mLastContactNumDisplay : " + Integer.toString(lastContactNumDisplay)
                                + "   mContactChangeNum \uFF1A " + Integer.toString(contactChangeNum)
                                + "   mChangeNumInfoLastState :  " + changeInfoLastState);
                        // Skips only when all of these hold. For example, 4 was shown, the total
                        // is 4 again, the last state was NUM_NORMAL and remoteSyncCount is 10. A
                        // total of 0 never skips.
                        if (lastContactNumDisplay != -1 && lastContactNumDisplay == contactChangeNum && changeInfoLastState == ITEM_STATE.NUM_NORMAL && remoteSyncCount > 2 && contactChangeNum != 0) {
                            FileLog.logInfo(TAG, "return 1");
                            break;
                        }

                        // When idle, the change line shows the choose-sync-type text, and the
                        // texts below that would have gone to the change line go to the time line
                        // instead.
                        boolean observeDataShown = isSyncIdle();
                        if (observeDataShown) {
                            infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_choose_sync_type));
                            SoftUseUploadController.reportCount(37398, false);
                        }

                        // && binds before ||, so this reads ((remoteSyncCount <= 2 and not -1) or
                        // netFirstCount == 0) and a total above 0. For example, remote 1, netFirst
                        // 5 and total 3 enters, showing text without the number. Remote 0 with
                        // netFirst 0 shows the no-change text. Remote -1 with netFirst 5 falls
                        // through to the numbered text.
                        if ((remoteSyncCount <= 2 && remoteSyncCount != -1 || netFirstCount == 0) && contactChangeNum > 0) {
                            if (remoteSyncCount == 0 && netFirstCount == 0) {
                                if (!observeDataShown) {
                                    infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_no_contact_change_tips));
                                }
                                if (listener != null) {
                                    listener.onChangeInfoShown(false);
                                }
                            } else {
                                if (!observeDataShown) {
                                    infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_without_num_tips));

                                } else {
                                    infoBlock.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_without_num_tips));
                                }
                                if (listener != null) {
                                    listener.onChangeInfoShown(true);
                                }
                            }

                            changeInfoLastState = ITEM_STATE.NUM_NORMAL;
                            FileLog.logInfo(TAG, "return 2");
                            break;
                        }

                        // Only this branch records lastContactNumDisplay, so the skip check above
                        // can match only a number that was actually shown.
                        if (contactChangeNum > 0) {
                            SoftUseUploadController.reportCount(33348, false);
                            FileLog.logInfo(TAG + "EMID", ("_EMID_BELNONOR_Contact_Change_Info_Exposed"));

                            if (!observeDataShown) {
                                FileLog.logInfo(TAG, "set mLastContactNumDisplay : " + contactChangeNum);
                                lastContactNumDisplay = contactChangeNum;
                                infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_tips, contactChangeNum));
                            } else {
                                FileLog.logInfo(TAG, "set mLastContactNumDisplay : " + contactChangeNum);
                                lastContactNumDisplay = contactChangeNum;
                                infoBlock.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_tips, contactChangeNum));


                            }

                            if (listener != null) {
                                listener.onChangeInfoShown(true);
                            }
                        } else {
                            // A total of 0 shows the no-change text and leaves
                            // lastContactNumDisplay unchanged.
                            if (!observeDataShown) {
                                infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_no_contact_change_tips));
                            } else {
                                infoBlock.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_no_contact_change_tips));
                            }
                            if (listener != null) {
                                listener.onChangeInfoShown(false);
                            }
                        }
                        changeInfoLastState = ITEM_STATE.NUM_NORMAL;
                        break;
                    // Both lines are overwritten and both last states recorded, so the next
                    // TIME_NORMAL always redraws the time line.
                    case ITEM_STATE.SYNC_STATE_DETAIL_CHOOSE:
                        infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_click_to_sync));
                        infoBlock.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_no_sync_tips));
                        if (listener != null) {
                            listener.onChangeInfoShown(false);
                        }
                        changeInfoLastState = ITEM_STATE.SYNC_STATE_DETAIL_CHOOSE;
                        timeInfoLastState = ITEM_STATE.SYNC_STATE_DETAIL_CHOOSE;
                        break;
                    case ITEM_STATE.SYNC_STATE_ERROR_ACCOUNT:
                        infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_info_login));
                        infoBlock.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_info_time_login));
                        if (listener != null) {
                            listener.onChangeInfoShown(false);
                        }
                        changeInfoLastState = ITEM_STATE.SYNC_STATE_ERROR_ACCOUNT;
                        timeInfoLastState = ITEM_STATE.SYNC_STATE_ERROR_ACCOUNT;

                        break;
                    // Replaces only the change line and sets permissionDenied, which stays true
                    // until the next full refresh.
                    case ITEM_STATE.ERROR_CAN_NOT_OBSERVE:
                        SoftUseUploadController.reportCount(33350, false);
                        FileLog.logInfo(TAG + "EMID", ("_EMID_BELNONOR_Contact_Change_Info_Permission_Deny_Exposed"));
                        permissionDenied = true;
                        infoBlock.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_permission_deny));
                        if (listener != null) {
                            listener.onChangeInfoShown(false);
                        }
                        changeInfoLastState = ITEM_STATE.ERROR_CAN_NOT_OBSERVE;
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Locks the same monitor as refresh, where it is called while that lock is already held.
     */
    private void resetFlags() {
        synchronized (this) {
            localRecorded = false;
            netRecorded = false;
            timeRecorded = false;
        }
    }

    /**
     * True only when neither a reflow nor an initial sync is pending, as SyncInitUtil reports.
     */
    public boolean isSyncIdle() {
        return !(SyncInitUtil.shouldRunReflow() || SyncInitUtil.isNeedRunInitSync());
    }

    /**
     * Only additions and deletions are counted; modifications are just logged. For example, 2
     * deleted, 3 added and 4 modified gives 5. The state is posted only if the cloud and count
     * callbacks have already recorded their results.
     */
    private void observeLocalChange(boolean force) {
        ContactCache.getInstance().getLocalContactChangeNum(new ContactCache.LocalChangeCallback() {
            @Override
            public void onChangeNumGot(int cDelete, int cIn, int cModify) {
                synchronized (this) {
                    hasLocalChange = true;
                    localChangeNum = cIn + cDelete;
                    FileLog.logInfo(TAG, " local change num :" + Integer.toString(localChangeNum)
                            + "  add: " + Integer.toString(cIn)
                            + "   del: " + Integer.toString(cDelete)
                            + "   modify: " + Integer.toString(cModify));
                    localRecorded = true;
                }
                FileLog.logInfo(TAG, "record :" + Boolean.toString(netRecorded)
                        + "   local : " + Boolean.toString(localRecorded)
                        + "   time : " + Boolean.toString(timeRecorded));
                if (netRecorded && remoteRecorded) {
                    postStateOnUi(ITEM_STATE.NUM_NORMAL);
                }
            }

            @Override
            public void onFail7() {
                // A failed local read posts the permission-denied state rather than a count.
                postStateOnUi(ITEM_STATE.ERROR_CAN_NOT_OBSERVE);
            }
        }, force, true, activity);
    }

    private void observeNetChange(boolean force) {
        ContactCache.getInstance().getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
            @Override
            public void onChangeGot(int cFirst, int cDelete, int cIn, int cModify) {
                // Counts the same way as the local callback: cIn + cDelete, with cModify only
                // logged.
                synchronized (this) {
                    netFirstCount = cFirst;
                    netChangeNum = cIn + cDelete;
                    FileLog.logInfo(TAG, " net change num :" + Integer.toString(netChangeNum)
                            + "  add: " + Integer.toString(cIn)
                            + "   del: " + Integer.toString(cDelete)
                            + "   modify: " + Integer.toString(cModify));
                    synchronized (this) {
                        netRecorded = true;
                    }
                    FileLog.logInfo(TAG, "record :" + Boolean.toString(netRecorded)
                            + "   local : " + Boolean.toString(localRecorded)
                            + "   time : " + Boolean.toString(timeRecorded));
                    if (localRecorded && remoteRecorded) {
                        postStateOnUi(ITEM_STATE.NUM_NORMAL);
                    }
                }
            }

            @Override
            public void onFail5() {
                // On failure, NUM_NORMAL is posted only if no number has been shown yet.
                // netChangeNum keeps its last value, which before any success is -1 and is counted
                // as 0.
                if (lastContactNumDisplay == -1) {
                    postStateOnUi(ITEM_STATE.NUM_NORMAL);
                }
            }
        }, force);
    }

    /**
     * Runs on the background thread before the lookups start, and posts TIME_NORMAL whether or not
     * the counts have arrived.
     */
    private void updateLastSyncTime() {
        daysSinceSync = SyncTimeRecorder.getSyncTimesForMonth(AccountInfo2.getInstance().getAccount());
        synchronized (this) {
            timeRecorded = true;
        }
        FileLog.logInfo(TAG, "record :" + Boolean.toString(netRecorded)
                + "   local : " + Boolean.toString(localRecorded)
                + "   time : " + Boolean.toString(timeRecorded));
        postStateOnUi(ITEM_STATE.TIME_NORMAL);
    }


    /**
     * Values used as the switch labels in showState; SYNC_STATE_NONE only tells the listener that
     * no change is shown.
     */
    private interface ITEM_STATE {
        int SYNC_STATE_NONE = 0;
        int SYNC_STATE_ERROR_ACCOUNT = 2;
        int SYNC_STATE_DETAIL_CHOOSE = 3; // init sync or first sync
        int TIME_NORMAL = 12;
        int ERROR_CAN_NOT_OBSERVE = 21;
        int NUM_NORMAL = 22;
    }

    /**
     * Compares the text currently on screen with the resource. In the idle case, showState writes
     * the counts to the time line and leaves this text in place, so the result stays true.
     */
    public boolean isChooseSyncType() {
        return infoBlock.getChangeInfoText().equals(activity.getResources().getString(R.string.new_sync_main_choose_sync_type));
    }

    /**
     * Always passes false to the lookup, whatever force is. A failure still marks the result as
     * recorded, with -1, so NUM_NORMAL can still be posted.
     */
    public void observeRemoteCount(boolean force) {
        ContactCache.getInstance().getLocalContactNum(new ContactCache.LocalContactNumCallback() {
            @Override
            public void onNumGot(int number) {
                synchronized (this) {
                    remoteSyncCount = number;
                    remoteRecorded = true;
                }
                if (localRecorded && netRecorded) {
                    postStateOnUi(ITEM_STATE.NUM_NORMAL);
                }

            }

            @Override
            public void onFail8() {
                synchronized (this) {
                    remoteSyncCount = -1;
                    remoteRecorded = true;
                }
                if (localRecorded && netRecorded) {
                    postStateOnUi(ITEM_STATE.NUM_NORMAL);
                }

            }
        }, false);
    }

    public ViewOffsetAnimator getProgressView() {
        return progressView;
    }

    public void hideProgress() {
        if (progressView == null) {
            return;
        }
        progressView.saveOriginalY();
    }

    @TargetApi(11)
    public void playFadeOut(int duration) {
        if (duration <= 0) {
            duration = 300;
        }
        progressView.animateBetween(infoBlock, infoBlock.getY() + 300, infoBlock.getY(), duration, new AccelerateInterpolator());
        alphaAnim = new AlphaAnimation(1, 0);

        alphaAnim.setDuration(duration);
        alphaAnim.setFillAfter(true);
        infoBlock.startAnimation(alphaAnim);
    }

    /**
     * The listener is read only inside showState's UI runnable, and every use is null-checked, so
     * null is allowed.
     */
    public void setListener(ChangeInfoListener listener) {
        this.listener = listener;
    }

    public boolean isPermissionDenied() {
        return permissionDenied;
    }

    public interface ChangeInfoListener {
        void onChangeInfoShown(boolean b);
    }

    public interface PreviewClickListener {
        void onClick();
    }


}
