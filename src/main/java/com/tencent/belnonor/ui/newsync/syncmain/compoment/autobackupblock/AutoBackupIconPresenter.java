/*
 * Decides whether the auto backup icon block is shown. refreshIcon counts permission as granted
 * only when autorun is allowed and no process protection guidance is pending; without it the block
 * shows the no-permission drawable and shakes one second later, with it the block is hidden.
 * Hiding sets a flag that turns every later show request into a no-op for this presenter, so once
 * hidden the icon stays hidden even if permission is later lost. All view changes run on the UI
 * thread through the activity, and taps on the block go to a registered OnIconClickListener.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.autobackupblock;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.AppContext;
import app.autorun.AutoRunHelper;
import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.wscl.wslib.platform.FileLog;

public class AutoBackupIconPresenter {

    private static final String TAG = "a";

    //auto backup状态
    private static final int UNOPEN = 0;
    private static final int EVERYDAY = 1;
    private static final int WEEK = 2;
    private static final int HALF_MONTH = 3;
    private static final int PERMISSION_NONE = 4;

    private OnIconClickListener listener;
    private AutoBackupBlock block;
    private Activity activity;
    //失效状态
    private boolean iconHidden = false;
    //权限状态
    private boolean hasPermission = true;

    /**
     * Both arguments must be non-null before refreshIcon or hideIcon runs, since their runnables
     * use them directly; only setOnIconClickListener tolerates a null block.
     */
    public AutoBackupIconPresenter(AutoBackupBlock block, Activity activity) {
        this.block = block;
        this.activity = activity;
    }

    public void refreshIcon() {
        FileLog.logInfo(TAG, "refreshIcon()");

        SoftUseUploadController.reportCount(33356, false);

        try {
            // If either check throws, hasPermission keeps its previous value, which is true on the
            // first call, so the icon is then hidden.
            hasPermission = AutoRunHelper.isAutoRunAllowed() && !ProcessProtectUtil.shouldProtectGuide();
        } catch (Exception e) {
        }

        if (hasPermission == false) {
            //显示icon
            SoftUseUploadController.reportCount(36533, false);
            // Returning here means the hide-path report and the log lines below run only when
            // permission is granted.
            showIconForState(UNOPEN);
            return;
        } else {
            //隐藏按钮
            hideIcon();
            SoftUseUploadController.reportCount(33362, false);
        }

        FileLog.logInfo(TAG, "recheckIsValid");
        FileLog.logInfo(TAG, "hasPermission=" + hasPermission);
    }

    /**
     * 隐藏图标，之后的显示请求都被忽略
     */
    public void hideIcon() {
        // The flag is set inside the UI-thread runnable, so it is ordered with the runnables that
        // showIconForState posts the same way.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iconHidden = true;
                block.setVisibility(View.GONE);
            }
        });

    }

    private void showIconForState(final int state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //隐藏以后不再显示
                if (iconHidden) return;

                // Only UNOPEN and PERMISSION_NONE make the block visible, the latter only inside
                // AutoBackupManager's backup period; the other three states hide it and report
                // only when autorun is allowed.
                switch (state) {
                    case UNOPEN:
                        FileLog.logInfo(TAG, "UNOPEN");
                        block.setVisibility(View.VISIBLE);
                        block.setIcon(R.drawable.auto_back_up_no_permission);
                        SoftUseUploadController.reportCount(34608, false);
                        // The shake is posted on the block one second after it is made visible; a
                        // hideIcon in between does not cancel it.
                        block.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shakeIcon();
                            }
                        }, 1000);
                        break;
                    case EVERYDAY:
                        FileLog.logInfo(TAG, "EVERYDAY");
                        block.setVisibility(View.GONE);
                        if (AutoRunHelper.isAutoRunAllowed()) {
                            SoftUseUploadController.reportCount(34614, false);
                        }
                        break;
                    case WEEK:
                        FileLog.logInfo(TAG, "WEEK");
                        block.setVisibility(View.GONE);
                        if (AutoRunHelper.isAutoRunAllowed()) {
                            SoftUseUploadController.reportCount(34614, false);
                        }
                        break;
                    case HALF_MONTH:
                        FileLog.logInfo(TAG, "HALF_MONTH");
                        block.setVisibility(View.GONE);
                        if (AutoRunHelper.isAutoRunAllowed()) {
                            SoftUseUploadController.reportCount(34614, false);
                        }
                        break;
                    case PERMISSION_NONE:
                        if (AutoBackupManager.isInBackupPeriod()) {
                            FileLog.logInfo(TAG, "PERMISSION NONE");
                            block.setVisibility(View.VISIBLE);
                            block.setIcon(R.drawable.auto_back_up_no_permission);
                            SoftUseUploadController.reportCount(34609, false);
                            block.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shakeIcon();
                                }
                            }, 1000);
                        }
                        break;
                }
            }
        });
    }

    private void shakeIcon() {
        // A new Animation is loaded on each call and started on the whole block.
        Animation animation = AnimationUtils.loadAnimation(AppContext.context, R.anim.anim_shake_icon);
        block.startAnimation(animation);
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        // A null listener or a null block leaves any earlier listener and click handler in place.
        if (listener == null) return;

        if (block == null) {
            return;
        }

        this.listener = listener;

        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the most recently set listener is the one
                // invoked.
                AutoBackupIconPresenter.this.listener.onClick();
            }
        });
    }

    public interface OnIconClickListener {
        void onClick();
    }
}
