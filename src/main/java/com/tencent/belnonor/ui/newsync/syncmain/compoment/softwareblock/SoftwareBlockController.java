/*
 * Drives a software-count block view through loading, count and empty states. refreshSoftwareNum
 * asks SoftwareCountLoader for a count, either cached or fetched live, and its callbacks pass a
 * state to setState, which applies view changes and usage reports on the activity's UI thread. The
 * field lastSoftwareNum, holding -1 until a count arrives, decides whether loading is shown,
 * whether a failure falls back to empty, and whether a repeated count is skipped. The click
 * listener reports one of two counter ids, depending on whether the block has a number, before
 * calling the callback.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.softwareblock;

import app.report2.SoftUseUploadController;

import softwarecount.SoftwareCountLoader;

import android.app.Activity;
import android.view.View;

import com.tencent.belnonor.ui.accesslayer.CornerAdView;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SoftwareBlock 控制器
 */
public class SoftwareBlockController implements CornerAdView.LayoutListener {
    private static final String TAG = "SoftwareBlockController";
    /**
     * Only updated by nonzero loaded counts, so it keeps the previous nonzero value after a zero
     * result.
     */
    private int softwareNum = 0; // 软件数量
    /**
     * -1 means no count has been received yet.
     */
    private int lastSoftwareNum = -1; // 上一次检测到的软件数量
    private SoftwareBlock block;   // 控制器管理的view
    private Callback2 clickCallback; // 点击事件的回调
    private Activity activity; // 所在context activity

    /**
     * 软件区块的状态：加载中、显示软件数、空
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SoftwareBlockState {
        int LOADING = 0;
        int NORMAL = 1;
        int EMPTY = 2;
    }

    /**
     * The view is not changed to match this initial value until setState runs.
     */
    private int state = SoftwareBlockState.EMPTY;

    public SoftwareBlockController(SoftwareBlock block, Activity activity) {
        this.block = block;
        this.activity = activity;
    }

    /**
     * Each call installs a new listener; it reads the callback field at click time, so a later
     * null callback silences clicks.
     */
    public void setClickCallback(Callback2 clickCallback) {
        this.clickCallback = clickCallback;
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SoftwareBlockController.this.clickCallback == null)
                    return;
                if (block != null && block.hasSoftwareNum()){
                    SoftUseUploadController.reportCount(38150, false);
                } else {
                    SoftUseUploadController.reportCount(38152, false);
                }
                SoftwareBlockController.this.clickCallback.onClick2();
            }
        });
    }

    /**
     *  @param fromCache : 是走缓存还是实时获取软件数
     */
    public void refreshSoftwareNum(boolean fromCache) {
        Logger.i(TAG, "refreshSoftwareNum : fromCache : " + Boolean.toString(fromCache));
        if (block == null) {
            return;
        }
        // Only the first refresh shows the loading view; later refreshes keep the old number
        // visible until a new count arrives.
        if (lastSoftwareNum == -1) {
            setState(SoftwareBlockState.LOADING);
            Logger.i(TAG, "mLastSoftwareNum = -1 : LOADING");
        }

        SoftwareCountLoader.getInstance().loadSoftwareCount(new SoftwareCountLoader.CountCallback() {
            @Override
            public void onCountFailed() {
                // After an earlier success, a failure leaves the last shown state in place.
                if (lastSoftwareNum == -1) {
                    setState(SoftwareBlockState.EMPTY);
                }
            }

            @Override
            public void onCountLoaded(int num) {
                // For example, last 12 and loaded 12: returns without updating the view or sending
                // reports.
                if (num == lastSoftwareNum && lastSoftwareNum != -1) {
                    Logger.i(TAG,
                            "num == mSoftwareNum && mSoftwareNum != 0");
                    return;
                }
                // A zero count leads to EMPTY without changing softwareNum.
                if (isNoSoftware(num)) {
                    setState(SoftwareBlockState.EMPTY);
                } else {
                    softwareNum = num;
                    setState(SoftwareBlockState.NORMAL);
                }
                // Zero is recorded too, so a second zero result is skipped by the check above.
                lastSoftwareNum = num;
            }
        }, fromCache);


    }

    /**
     * Does nothing if the activity is null or finishing; the state field only changes once the
     * posted runnable runs on the UI thread.
     */
    public void setState(@SoftwareBlockState int state) {


        if (activity == null || activity.isFinishing()) {
            return;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SoftwareBlockController.this.state = state;
                    switch (SoftwareBlockController.this.state) {
                        case SoftwareBlockState.LOADING: {
                            block.setSoftwareNumText("   "); //显示空串
                            block.setLoadingViewVisible(true);
                            break;
                        }
                        case SoftwareBlockState.NORMAL: {
                            // setState is public, so NORMAL can arrive with a zero or negative
                            // softwareNum, which sends the other report id.
                            if (softwareNum > 0) {
                                SoftUseUploadController.reportCount(38149, false);
                            } else {
                                SoftUseUploadController.reportCount(38151, false);
                            }
                            block.setLoadingViewVisible(false);
                            block.setSoftwareNumText(Integer.toString(softwareNum));
                            break;
                        }
                        case SoftwareBlockState.EMPTY: {
                            SoftUseUploadController.reportCount(38151, false);
                            block.setLoadingViewVisible(false);
                            block.setSoftwareEmptyViewVisible(true);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 软件数为0的时候，算做是空
     */
    private boolean isNoSoftware(int softwaresCount) {
        // Negative counts are not treated as empty.
        return softwaresCount == 0;
    }

    @Override
    public void onLayoutChanged(int i, int i1, int i2, int i3) {

    }

    /**
     * Invoked by the block's click listener after the click report is sent.
     */
    public interface Callback2 {
        void onClick2();
    }
}
