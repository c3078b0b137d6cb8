/*
 * Drives a SoftwareBlock from the cloud software count fetched through ContactCache. A fetch shows
 * the loading look only before the first result, then moves to a count or empty look, and a result
 * equal to the last one is ignored. Every look change goes through updateState, which posts to the
 * UI thread and reports a usage counter; taps report whether a count was showing and then call the
 * Callback.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.softwareblock;

import android.app.Activity;
import android.view.View;

import app.contacts2.ContactCache;

import com.tencent.belnonor.ui.accesslayer.SoftLogicPresenter;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class SoftwareBlockPresenter implements SoftLogicPresenter.DetailedResultCallback {

    private static final String TAG = "a";

    private SoftwareBlock block;

    private Callback listener;

    private Activity activity;

    /**
     * 手机上软件总数(已安装的)
     */
    private int softwareCount = 0;
    /**
     * -1 means no result has arrived yet; it decides whether a fetch shows loading and whether a
     * failure shows the empty look.
     */
    private int lastSoftwareNum = -1;

    /**
     * 0 is loading, 1 is count shown, 2 is empty; it is written only on the UI thread inside
     * updateState.
     */
    private int state = 2;
    
    public SoftwareBlockPresenter(SoftwareBlock block, Activity context) {
        this.block = block;
        this.activity = context;
    }

    public void setCallback(Callback callback) {
        listener = callback;
        // Each call registers a new listener; a null callback leaves the listener in place but
        // makes taps do nothing.
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return ;
                }
                // Checks the displayed text rather than softwareCount, so the report matches what
                // is on screen.
                if (block != null && block.hasSoftwareNum()) {
                    SoftUseUploadController.reportCount(38150, false);
                } else {
                    SoftUseUploadController.reportCount(38152, false);
                }
                listener.onClick();
            }
        });
    }
    
    public void refreshSoftwareNum(boolean onlyCache) {
        FileLog.logInfo(TAG, "refreshSoftwareNum : fromCache : " + Boolean.toString(onlyCache));
        
        if (block == null) {
            return ;
        }

        // Only before the first result: later refreshes keep the old number visible while
        // fetching.
        if (lastSoftwareNum == -1) {
            updateState(0);
            FileLog.logInfo(TAG, "mLastSoftwareNum = -1 : LOADING");
        }

        ContactCache.getInstance().getCloudSoftwareNum(new ContactCache.CloudSoftwareNumCallback() {
            // A failure before any result ends the loading view with the empty state. A later
            // failure keeps the last count on screen.
            @Override
            public void onFail6() {
                if (lastSoftwareNum == -1) {
                    updateState(2);
                }
            }

            @Override
            public void onNumGot(int num) {
                // A repeat of the last count returns early so its counter is not reported again:
                // last 5 and new 5 stop here, last 5 and new 7 show 7.
                if (num == lastSoftwareNum && lastSoftwareNum != -1) {
                    FileLog.logInfo(TAG, "num == mSoftwareNum && mSoftwareNum != 0");
                    return ;
                }

                if (!hasNoSoftware(num)) {
                    softwareCount = num;
                    updateState(1);
                } else {
                    updateState(2);
                }
                // Recorded for every shown value including 0, so a repeated 0 is also skipped.
                lastSoftwareNum = num;
            }
        }, onlyCache);
    }

    /**
     * 更新软件盒子状态
     */
    public void updateState(int state) {
        // Nothing is posted for a missing or closing activity, and the state field keeps its old
        // value.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameter shadows the field, so the field is set through the outer instance.
                SoftwareBlockPresenter.this.state = state;
                switch (SoftwareBlockPresenter.this.state) {
                    case 0:
                        // Three spaces keep the number view visible but blank under the loading
                        // indicator.
                        block.setSoftwareNumText("   ");// 显示加载中
                        block.setLoadingViewVisible(true);
                        break;
                    case 1:
                        // Only 0 is routed to state 2, so a negative count reaches this branch and
                        // reports the empty counter.
                        if (softwareCount > 0) {
                            SoftUseUploadController.reportCount(38149, false);
                        } else {
                            SoftUseUploadController.reportCount(38151, false);
                        }
                        block.setLoadingViewVisible(false);
                        block.setSoftwareNumText(Integer.toString(softwareCount));
                        break;
                    case 2:
                        SoftUseUploadController.reportCount(38151, false);
                        block.setLoadingViewVisible(false);
                        block.setSoftwareEmptyViewVisible(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private boolean hasNoSoftware(int softwareNum) {
        return softwareNum == 0;
    }

    public interface Callback {
        void onClick();
    }

    @Override
    public void onDetailedResult(int phoneFuncSoftCount, int libFuncSoftCount, int phoneGameSoftCount, int libGameSoftCount) {

    }
}
