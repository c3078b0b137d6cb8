/*
 * Drives the sync info block: refresh checks login and first-sync status, then on a TaskRunner
 * thread reads the days since the last sync, the local and network change counts and the
 * auto-check type from ContactManager and AutoCheckManager. Each loader stores its result under
 * this object's lock and posts a state code. postState and updateState move to the UI thread,
 * where a switch turns the state and the stored counts into the two text lines and a
 * changed/unchanged answer for ChangeListener. The record flags and ready decide when NUM_NORMAL
 * is posted, and the last-displayed fields let a repeated state skip redrawing. animateOut runs a
 * move through BlockAnimator together with a fade to transparent.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.syncinfoblock;

import app.report2.SoftUseUploadController;

import afm.SyncStatus;

import aki.TaskRunner;

import android.Manifest;
import android.app.Activity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.autocheck.AutoCheckManager;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.BlockAnimator;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import account.AccountApiProvider;
import vf.ContactManager;
import account.AccountInfoApi;

/**
 * 用于控制SyncInfoBlock的刷新显示，包括初始动画
 *
 */

public class SyncInfoBlockController {
    private static final String TAG = "SyncInfoBlockController";
    //网络和本地变化数量
    private volatile int contactChangeNum = 0;
    //最后一次同步时间
    private volatile int timeNum = 0;

    private SyncInfoBlock block;
    private Activity activity;
    /**
     * Set only by animateOut; refresh treats a non-null value as a sign that a fade may still be
     * applied to the block.
     */
    private Animation animation;

    //当前状态
    private int state = SyncInfoBlockState.LOADING;
    //服务器端删除数量
    private int netDelNum = 0;
    //云备份开关
    private int autoCheckType = 0;

    //记录刷新之前最后一次的显示状态
    private int lastContactNumDisplay = -1;
    //介绍刷新之前云备份时间的显示状态
    private int lastTimeNumDisplay = -1;

    private boolean localChecked = false; //本地信息是否均已读取和计算完毕
    /**
     * Stays -1 until onLocalChangeLoaded runs; updateState adds it to netChangeNum, so a
     * NUM_NORMAL before loading gives a negative sum and the no-change text.
     */
    private int localChangeNum = -1; //本地变化变化数，add+del
    private int netChangeNum = -1;//网络变化变化数，add+del
    private volatile boolean localRecorded = false; //local change num loading complete flag
    private volatile boolean netRecorded = false; //net change num loading complete flag
    /**
     * Set by onAutoCheckLoaded and again after all loaders; resetRecordFlags does not clear it, so
     * after the first refresh it stays true for every later one.
     */
    private volatile boolean ready = false; //change num info prepare to refresh flag, if not avoid refresh even if both loaded
    private volatile boolean timeRecorded = false; //time loading complete flag
    private boolean permissionDenied = false;
    /**
     * Records which state last wrote the change line and the time line; updateState compares these
     * to decide whether a NUM_NORMAL or TIME_NORMAL may skip redrawing.
     */
    private int changeInfoLastState = -1;
    private int timeInfoLastState = -1;
    private AccountInfoApi account;
    private BlockAnimator animator;

    private ChangeListener changeListener;//用于通知底部按钮同步结果

    /**
     * Keeps the block and activity for the UI updates; whether the activity is finishing decides
     * whether postState and updateState do anything.
     */
    public SyncInfoBlockController(SyncInfoBlock block, Activity activity) {
        this.block = block;
        this.activity = activity;
        animator = new BlockAnimator(block, 0.25f);
    }

    /**
     * Logged-out and first-sync cases are answered straight away; otherwise the record flags are
     * cleared and loading runs on TaskRunner, so this returns before any counts exist.
     * showAnimation is only logged.
     */
    public void refresh(final boolean showAnimation) {
        Logger.i(TAG, "refreshSyncInfo:" + showAnimation);
        synchronized (this) {
            account = AccountApiProvider.getAccount();
            if (!account.isLogined()) {
                Logger.i(TAG, "!isLogined");
                updateState(SyncInfoBlockState.UNLOGIN);
                return;
            }
            if (SyncStatus.isFirstSync()) {
                updateState(SyncInfoBlockState.FIRSTRUN);
                return;
            }
            // Removes the fade left by animateOut, whose fillAfter keeps the block transparent,
            // before new text is shown.
            if (animation != null) {
                block.clearAnimation();
                block.invalidate();
            }
            Logger.i(TAG, "REFRESH ");
            resetRecordFlags();
            Logger.i(TAG, "record :" + Boolean.toString(netRecorded) + "  "
                    + " local : " + Boolean.toString(localRecorded) + "  " + " time : " + Boolean.toString(timeRecorded));
            permissionDenied = false;
            // Runs the loaders in a fixed order: time first, then local, network and auto-check
            // counts, with ready set only after all of them.
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Login is checked again on the worker thread before any loading starts.
                    if (!account.isLogined()) {
                        Logger.i(TAG, "!isLogined");
                        updateState(SyncInfoBlockState.UNLOGIN);
                        return;
                    }
                    onTimeLoaded();
                    // Cleared before loading; updateState recomputes it from netChangeNum and
                    // localChangeNum on each NUM_NORMAL.
                    contactChangeNum = 0;
                    //先加载本地变化数
                    onLocalChangeLoaded();
                    //其次加载网络变化数
                    onNetChangeLoaded();
                    //最后加载云备份变化数和开关
                    onAutoCheckLoaded();
                    //准备工作完毕通知刷新状态
                    ready = true;
                    netRecorded = true;
                    //权限判断
                    if (!PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                        postState(SyncInfoBlockState.NUM_CONTACT_PERMISSION_DENY);
                    } else {
                        localRecorded = true;
                        postState(SyncInfoBlockState.NUM_NORMAL);
                    }
                }
            });
        }
    }

    //上次同步按钮点击回调
    public void setPreBtnClickListener(PreBtnClickListener listener) {
        // A null listener is ignored, so any listener already on the block stays in place.
        if (listener != null && block != null) {
            block.setPreBtnClickListener(listener);
        }
    }

    /**
     * Used from background threads: wraps updateState in runOnUiThread, and updateState posts
     * again, which Activity.runOnUiThread runs at once when already on the UI thread. Nothing
     * happens if the activity is null or finishing.
     */
    private void postState(final int state) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateState(state);
                }
            });
        }
    }

    /**
     * Records the state code on the caller's thread, then applies it on the UI thread, reading
     * counts that the loaders wrote under the lock. The refresh runnable also calls this directly
     * for UNLOGIN.
     */
    private void updateState(final int state) {
        this.state = state;
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case SyncInfoBlockState.UNLOGIN:
                            block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_info_login));
                            block.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_info_time_login));

                            if (changeListener != null) {
                                changeListener.onResult(false);
                            }

                            // Both lines now hold login text, so the next NUM_NORMAL or
                            // TIME_NORMAL compares against UNLOGIN and redraws.
                            changeInfoLastState = SyncInfoBlockState.UNLOGIN;
                            timeInfoLastState = SyncInfoBlockState.UNLOGIN;
                            break;
                        case SyncInfoBlockState.FIRSTRUN:
                            block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_click_to_sync));
                            //首次运行，提示没有数据，需要同步
                            block.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_no_sync_tips));

                            if (changeListener != null) {
                                changeListener.onResult(false);
                            }

                            changeInfoLastState = SyncInfoBlockState.FIRSTRUN;
                            timeInfoLastState = SyncInfoBlockState.FIRSTRUN;
                            break;
                        // Only the change line is replaced; the time line keeps whatever
                        // TIME_NORMAL last showed.
                        case SyncInfoBlockState.NUM_CONTACT_PERMISSION_DENY:

                            SoftUseUploadController.reportCount(33350, false);
                            Logger.i(TAG + "EMID", "_EMID_BELNONOR_Contact_Change_Info_Permission_Deny_Exposed");

                            permissionDenied = true;
                            block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_permission_deny));

                            if (changeListener != null) {
                                changeListener.onResult(false);
                            }

                            changeInfoLastState = SyncInfoBlockState.NUM_CONTACT_PERMISSION_DENY;
                            break;
                        case SyncInfoBlockState.NUM_NORMAL:
                            Logger.i(TAG, "NUM_NORMAL");
                            // Example: localChangeNum 2 and netChangeNum 3 give 5.
                            contactChangeNum = netChangeNum + localChangeNum;
                            Logger.i(TAG, "mContactChangeNum : " + Integer.toString(contactChangeNum));
                            Logger.i(TAG, "mLastContactNumDisplay : " + lastContactNumDisplay + "   mContactChangeNum ： " + contactChangeNum + "" + "   mChangeNumInfoLastState :  " + changeInfoLastState);
                            // Skips redrawing when the same non-zero count was already shown under
                            // NUM_NORMAL and autoCheckType is above 2, e.g. 5 shown last time and
                            // 5 again.
                            if (lastContactNumDisplay != -1 && lastContactNumDisplay == contactChangeNum && changeInfoLastState == SyncInfoBlockState.NUM_NORMAL && autoCheckType > 2 && contactChangeNum != 0) {
                                Logger.i(TAG, "return 1");
                                return;
                            }

                            // This local shadows the method isSyncTypeShown and holds canSync's
                            // answer. When true, the change line shows the choose-sync-type prompt
                            // and the count text below goes to the time line instead, replacing
                            // the day count.
                            boolean isSyncTypeShown = canSync();

                            if (isSyncTypeShown) {
                                block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_choose_sync_type));
                                SoftUseUploadController.reportCount(37398, false);
                            }

                            // Handles auto-check types up to 2, or no server deletions, whenever
                            // the count is positive. Type 0 with no deletions shows the no-change
                            // text and onResult(false); otherwise the numberless change text and
                            // onResult(true). E.g. type 1, netDelNum 2, count 5 gives the
                            // numberless text; type 3, netDelNum 2, count 5 falls through to the
                            // numbered branch.
                            if (((autoCheckType <= 2 && autoCheckType != -1) || netDelNum == 0) && contactChangeNum > 0) {
                                if (autoCheckType == 0 && netDelNum == 0) {
                                    if (!isSyncTypeShown) {
                                        block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_no_contact_change_tips));
                                    }
                                    if (changeListener != null) {
                                        changeListener.onResult(false);
                                    }
                                } else {

                                    SoftUseUploadController.reportCount(38982, false);
                                    if (!isSyncTypeShown) {
                                        block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_without_num_tips));
                                    } else {
                                        block.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_without_num_tips));
                                    }
                                    if (changeListener != null) {
                                        changeListener.onResult(true);
                                    }
                                }
                                changeInfoLastState = SyncInfoBlockState.NUM_NORMAL;
                                Logger.i(TAG, "return 2");
                                return;
                            }

                            // Only this branch stores lastContactNumDisplay, which the early
                            // return above compares against.
                            if (contactChangeNum > 0) {

                                SoftUseUploadController.reportCount(38982, false);
                                SoftUseUploadController.reportCount(33348, false);
                                Logger.i(TAG + "EMID", "_EMID_BELNONOR_Contact_Change_Info_Exposed");
                                if (!isSyncTypeShown) {
                                    Logger.i(TAG, "set mLastContactNumDisplay : " + contactChangeNum);
                                    lastContactNumDisplay = contactChangeNum;
                                    block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_tips, contactChangeNum));
                                } else {
                                    Logger.i(TAG, "set mLastContactNumDisplay : " + contactChangeNum);
                                    lastContactNumDisplay = contactChangeNum;
                                    block.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_contact_change_tips, contactChangeNum));
                                }
                                if (changeListener != null) {
                                    changeListener.onResult(true);
                                }
                            } else {
                                // Zero or negative sums, including the -2 from both counts still
                                // at -1, show the no-change text.
                                if (!isSyncTypeShown) {
                                    block.setChangeInfoText(activity.getResources().getString(R.string.new_sync_main_no_contact_change_tips));
                                } else {
                                    block.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_no_contact_change_tips));
                                }
                                if (changeListener != null) {
                                    changeListener.onResult(false);
                                }
                            }
                            changeInfoLastState = SyncInfoBlockState.NUM_NORMAL;
                            break;
                        case SyncInfoBlockState.TIME_NORMAL:
                            Logger.i(TAG, "TIME_NORMAL");
                            // Redraws when the day count changed, nothing was shown yet, or
                            // another state last wrote the time line; NUM_NORMAL writes to the
                            // time line do not change timeInfoLastState.
                            if (lastTimeNumDisplay != timeNum || lastTimeNumDisplay == -1 || timeInfoLastState != SyncInfoBlockState.TIME_NORMAL) {
                                // 0 days uses the no-sync text; any other value, e.g. 4, is
                                // formatted into the long-time text.
                                if (timeNum == 0) {
                                    block.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_no_sync_tips));
                                } else {
                                    block.setTimeInfoText(activity.getResources().getString(R.string.new_sync_main_long_time_no_sync_tips, timeNum));
                                }
                                lastTimeNumDisplay = timeNum;
                                timeInfoLastState = SyncInfoBlockState.TIME_NORMAL;

                            }
                            break;
                        // After notifying, execution falls through into default.
                        case SyncInfoBlockState.LOADING:
                            if (changeListener != null) {
                                changeListener.onResult(false);
                            }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Takes the same monitor refresh already holds; Java monitors are reentrant, so the nested
     * block does not deadlock.
     */
    private void resetRecordFlags() {
        synchronized (this) {
            localRecorded = false;
            netRecorded = false;
            timeRecorded = false;
        }
    }

    /**
     * Sync is offered only when SyncStatus reports neither a lock nor a pending first sync.
     */
    public boolean canSync() {
        return !SyncStatus.isSyncLocked() && !SyncStatus.isFirstSync();
    }

    /**
     * Expects three values in the order delete, add, update; any other size leaves all at 0. Only
     * add and delete are counted, e.g. [2, 5, 7] gives localChangeNum 7.
     */
    private void onLocalChangeLoaded() {
        ArrayList<Integer> changes = AutoCheckManager.getInstance().getLocalChanges();

        int localDel = 0;
        int localAdd = 0;
        int localUpdate = 0;

        if (changes.size() == 3) {
            localDel = changes.get(0);
            localAdd = changes.get(1);
            localUpdate = changes.get(2);
        }
        synchronized (this) {
            localChecked = true;
            //sum
            localChangeNum = localAdd + localDel;
            Logger.i(TAG, " local change num :" + Integer.toString(localChangeNum) + "  add: " + Integer.toString(localAdd)
                    + "   del: " + Integer.toString(localDel) + "   modify: " + Integer.toString(localUpdate));
            localRecorded = true;
        }
        Logger.i(TAG, "record :" + Boolean.toString(netRecorded) + "  " + " local : " + Boolean.toString(localRecorded) + "  " + " time : " + Boolean.toString(timeRecorded));

        //同步条件均满足则通知刷新界面
        if (netRecorded && ready) {
            postState(SyncInfoBlockState.NUM_NORMAL);
        }
    }

    /**
     * Expects four values: delete, wrong delete, add, update. netDelNum keeps the delete count for
     * updateState, and netChangeNum is add plus delete, e.g. [1, 4, 3, 9] gives netDelNum 1 and
     * netChangeNum 4. Any other size zeroes both.
     */
    private void onNetChangeLoaded() {
        //根据网络返回的数据进行解析
        ArrayList<Integer> allList = AutoCheckManager.getInstance().getNetChanges();
        int netDel = 0;
        int netAdd = 0;
        int netUpdate = 0;
        int netWrongdel = 0;

        if (allList.size() == 4) {
            netDel = allList.get(0);
            netWrongdel = allList.get(1);
            netAdd = allList.get(2);
            netUpdate = allList.get(3);
            synchronized (this) {
                netDelNum = netDel;
                netChangeNum = netAdd + netDel;
                netRecorded = true;
            }
        } else {
            synchronized (this) {
                netDelNum = 0;
                netChangeNum = 0;
                Logger.i(TAG, " net change num :" + Integer.toString(netChangeNum) + "  add: "
                        + Integer.toString(0) + "   del: " + Integer.toString(0)
                        + "   modify: " + Integer.toString(0));
                synchronized (this) {
                    netRecorded = true;
                }
                Logger.i(TAG, "record :" + Boolean.toString(netRecorded) + "  " + " local : " + Boolean.toString(localRecorded) + "  " + " time : " + Boolean.toString(timeRecorded));
                // Within refresh this post fires only when ready is still true from an earlier
                // refresh, since the current run sets ready later.
                if (localRecorded && ready) {
                    postState(SyncInfoBlockState.NUM_NORMAL);
                }
            }
        }

    }

    /**
     * Stores the day count that SyncInfoTimeUtil.getDaysSince gives for ContactManager's last sync
     * time, and always posts TIME_NORMAL regardless of the change-count flags.
     */
    private void onTimeLoaded() {
        timeNum = SyncInfoTimeUtil.getDaysSince(ContactManager.getInstance().getLastSyncTime());

        synchronized (this) {
            timeRecorded = true;
        }
        Logger.i(TAG, "record :" + Boolean.toString(netRecorded) + "  " + " local : " + Boolean.toString(localRecorded) + "  " + " time : " + Boolean.toString(timeRecorded));

        postState(SyncInfoBlockState.TIME_NORMAL);
    }

    /**
     * Reads the displayed text rather than calling canSync: true only when the change line equals
     * the choose-sync-type string.
     */
    public boolean isSyncTypeShown() {
        String str = block.getChangeInfoText();
        if (str.equals(activity.getResources().getString(R.string.new_sync_main_choose_sync_type))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps -1 to 0 before storing, sets ready, and posts NUM_NORMAL once both counts are recorded;
     * during refresh this is the first NUM_NORMAL post.
     */
    private void onAutoCheckLoaded() {
        int autoCheck = AutoCheckManager.getInstance().getAutoCheckType();
        if (autoCheck == -1) {
            autoCheck = 0;
        }
        synchronized (this) {
            autoCheckType = autoCheck;
            ready = true;
        }
        if (localRecorded && netRecorded) {
            postState(SyncInfoBlockState.NUM_NORMAL);
        }
    }

    public BlockAnimator getAnimator() {
        return animator;
    }

    /**
     * Does nothing when no animator exists.
     */
    public void cancelAnimation() {
        if (animator == null) {
            return;
        }
        animator.cancel();
    }

    /**
     * A non-positive duration becomes 300 ms. The animator gets block.getY() + 300 and
     * block.getY() with an accelerating interpolator, while the alpha animation goes from opaque
     * to transparent and, through fillAfter, stays transparent until refresh clears it.
     */
    public void animateOut(int duration) {
        if (duration <= 0) {
            duration = 300;
        }
        animator.animate(block, block.getY() + 100f * 3, block.getY(), duration, new AccelerateInterpolator());
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        block.startAnimation(animation);
    }

    /**
     * Holds a single listener; a new call replaces the old one, and null stops the onResult calls.
     */
    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface PreBtnClickListener {
        void onPreBtnClick();
    }

    /**
     * Source-only int codes passed to updateState; NORMAL, and any code without a case, reach the
     * default branch and change nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncInfoBlockState {
        //初始状态
        int LOADING = 0;
        //未登录状态
        int UNLOGIN = 2;
        //正常状态
        int NORMAL = 1;
        //首次使用
        int FIRSTRUN = 3;
        int NUM_CONTACT_PERMISSION_DENY = 21;

        //更新正常
        int TIME_NORMAL = 12;
        //更新正常
        int NUM_NORMAL = 22;
    }

    /**
     * isChanged is true only when updateState shows a change text, with or without a number.
     */
    public interface ChangeListener {
        void onResult(boolean isChanged);
    }
}
