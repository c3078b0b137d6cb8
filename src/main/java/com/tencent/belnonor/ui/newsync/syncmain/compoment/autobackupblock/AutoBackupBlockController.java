/*
 * Decides whether the auto-backup block is shown and drives its view. refreshIcon2 reads the
 * auto-run permission and auto-detection checks into two flags. When both checks pass it hides the
 * block for good. Otherwise it shows the block in the unopened state with a delayed shake
 * animation. All view changes go through runOnUiThread, and a hidden flag set by hide blocks any
 * later state from making the block visible again. Usage counts are reported at each step.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.autobackupblock;

import app.report2.SoftUseUploadController;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.ui.autocheck.page.AutoCheckManager;
import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

import app.autorun.AutoRunHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自动同步管理block view 控制器
 *
 */
public class AutoBackupBlockController {

    private static final String TAG = "AutoBackupBlockController";

    private AutoBackupBlock block;
    private Activity activity;
    private BlockClickCallback clickCallback;
    /**
     * Only ever set to true, so after hide runs, setState2 ignores every later state.
     */
    private boolean hidden = false;
    /**
     * The check starts out as passing, while auto-detection starts out as failing. If both lookups
     * throw on the first call, the block is therefore shown as UNOPEN.
     */
    private boolean hasPermission = true;
    private boolean hasAutoDetection = false;

    public AutoBackupBlockController(AutoBackupBlock block, Activity activity) {
        this.block = block;
        this.activity = activity;
    }

    /**
     * 刷新icon
     */
    public void refreshIcon2() {
        Logger.i(TAG, "refreshIcon()");
        SoftUseUploadController.reportCount(33356, false);
        try{
            // The permission check passes only when auto-run is allowed and no process-protection
            // guide is needed.
            hasPermission = AutoRunHelper.isAutoRunAllowed() && !ProcessProtectUtil.shouldProtectGuide();
            hasAutoDetection = AutoCheckManager.getInstance().isAutoDetectionEnabled() && AutoCheckManager.getInstance().isPermissionGranted();
        }catch (Exception ex){
        }
        // The block is hidden only when both checks pass, and failing either one shows the
        // unopened prompt.
        if (hasPermission && hasAutoDetection) {
            Logger.i(TAG, "disappear()");
            hide();
        } else {
            SoftUseUploadController.reportCount(36533, false);
            setState2(AutoBackupBlockState.UNOPEN);
            Logger.i(TAG, "setState(AutoBackupBlockState.UNOPEN)");
        }
        SoftUseUploadController.reportCount(33362, false);
        Logger.i(TAG, "hasPermission=" + hasPermission);
        Logger.i(TAG, "mHasAutoDetectionAndPermission=" + hasAutoDetection);
    }

    /**
     * 隐藏
     */
    public void hide() {
        // hide may be called off the UI thread. Posting the work keeps both the view change and
        // the write to hidden on the UI thread, where setState2 reads the flag.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hidden = true;
                block.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 刷新bolock 状态及相关UI
     */
    private void setState2(final int state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once hidden, the block stays gone whatever state is requested.
                if (hidden) {
                    return;
                }
                switch (state) {
                    // The three period states behave the same way: they make the view gone without
                    // setting hidden, so a later UNOPEN can show the block again.
                    case AutoBackupBlockState.EVERYDAY:
                        Logger.i(TAG, "EVERYDAY");
                        //设为隐藏
                        block.setVisibility(View.GONE);
                        //如果组件的权限
                        if (AutoRunHelper.isAutoRunAllowed()) {
                            SoftUseUploadController.reportCount(34614, false);
                        }
                        break;
                    case AutoBackupBlockState.WEEK:
                        Logger.i(TAG, "WEEK");
                        //设为隐藏
                        block.setVisibility(View.GONE);
                        //如果组件的权限
                        if (AutoRunHelper.isAutoRunAllowed()) {
                            SoftUseUploadController.reportCount(34614, false);
                        }
                        break;
                    case AutoBackupBlockState.HALF_MONTH:
                        Logger.i(TAG, "HALF_MONTH");
                        //设为隐藏
                        block.setVisibility(View.GONE);
                        //如果组件的权限
                        if (AutoRunHelper.isAutoRunAllowed()) {
                            SoftUseUploadController.reportCount(34614, false);
                        }
                        break;
                    case AutoBackupBlockState.PERMISSION_NONE:
                        // The no-permission prompt appears only within the backup period. Outside
                        // it, the view is left exactly as it was.
                        if (AutoBackupManager.isWithinBackupPeriod()) {
                            Logger.i(TAG, "PERMISSION NONE");
                            block.setVisibility(View.VISIBLE);
                            block.setIcon(R.drawable.auto_back_up_no_permission);
                            SoftUseUploadController.reportCount(34609, false);
                            // The shake starts one second after the icon becomes visible and runs
                            // on the block's view queue.
                            block.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shakeIcon();
                                }
                            }, 1000);
                        }
                        break;
                    case AutoBackupBlockState.UNOPEN:
                        Logger.i(TAG, "UNOPEN");
                        //显示
                        block.setVisibility(View.VISIBLE);
                        //设置icon 权限未开启
                        block.setIcon(R.drawable.auto_back_up_no_permission);
                        //统计显示
                        SoftUseUploadController.reportCount(34608, false);
                        //icon摇动
                        block.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shakeIcon();
                            }
                        }, 1000);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * 摇动动画
     */
    private void shakeIcon() {
        // The animation is loaded with the application context held by AppContextHolder, not with
        // the activity.
        Animation shakeAnim = AnimationUtils.loadAnimation(AppContextHolder.context, R.anim.anim_shake_icon);
        block.startAnimation(shakeAnim);
    }

    public void setClickCallback(final BlockClickCallback callback) {
        // A null callback or block leaves any earlier listener in place.
        if (callback == null || block == null) {
            return;
        }
        this.clickCallback = callback;
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCallback.onBlockClick();
            }
        });
    }


    public interface BlockClickCallback {
        void onBlockClick();
    }


    /**
     * The int states that setState2 switches on. Unknown values fall to the default case and
     * change nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoBackupBlockState {
        int UNOPEN = 0;
        int EVERYDAY = 1;
        int WEEK = 2;
        int HALF_MONTH = 3;
        int PERMISSION_NONE = 4;
    }

}
