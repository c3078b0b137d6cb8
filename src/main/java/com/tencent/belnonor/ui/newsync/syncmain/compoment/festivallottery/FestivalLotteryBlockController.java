/*
 * Drives the lottery block on the sync page. register parses the festival config from the lottery
 * command; when there is none it hides the block, otherwise it attaches the click listener and a
 * receiver for share-result broadcasts. refresh parses again if needed, shows the block, and
 * offers the guide dialog until a preference flag records that it was shown. A matching successful
 * share broadcast starts ShareRewardTask on the background executor and sets a second flag.
 * register should run before unregister, which removes the receiver only when a config was parsed.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.festivallottery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.tencent.belnonor.apps.springfestival.FestivalConfig;
import com.tencent.belnonor.apps.springfestival.FestivalLotteryDialog;
import com.tencent.belnonor.common.galrodor.business.lotteryactivity.GalroDorLotteryActivityObsv;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

import executor.BackgroundExecutor;
import network.NetworkStatus;
import preference.PreferenceManager;

/**
 * 同步页 抽奖模块 控制
 */
public class FestivalLotteryBlockController {
    private static final String TAG = FestivalLotteryBlockController.class.getSimpleName();

    /**
     * Created and registered only in register, after a config parsed; unregister removes it under
     * the same condition.
     */
    private BroadcastReceiver shareResultReceiver;
    private FestivalLotteryBlock lotteryBlock;
    Activity activity;
    /**
     * Null means no lottery config could be parsed; it hides the block in register and refresh and
     * gates unregister.
     */
    private FestivalConfig festivalConfig;

    /** 在内置浏览器中打开页面 */
    static void openWebPage(FestivalLotteryBlockController controller, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putBoolean("jsenabled", true);
        bundle.putBoolean("show_more", false);
        BelnoNorWebViewActivity.start(controller.activity, bundle);
    }

    static void startShareRewardTask(FestivalLotteryBlockController controller) {
        // Runs ShareRewardTask off the calling thread, on the shared background executor.
        BackgroundExecutor.getInstance().execute(new ShareRewardTask(controller));
    }

    public FestivalLotteryBlockController(Activity activity, FestivalLotteryBlock lotteryBlock) {
        this.lotteryBlock = lotteryBlock;
        this.activity = activity;
    }

    public final void register() {
        try {
            // A null config means no lottery: the block is hidden and neither the click listener
            // nor the receiver is set up.
            festivalConfig = FestivalConfig.parse(GalroDorLotteryActivityObsv.getCmd());
            if (festivalConfig == null) {
                lotteryBlock.setVisibility(View.GONE);
                return;
            }
            lotteryBlock.setOnClickListener(new LotteryClickListener(this));
            shareResultReceiver = new ShareResultReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.tencent.belnonor.SHARE_WX_RESULT");
            if (activity != null) {
                // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps
                // from reaching this receiver; older versions use the two-argument call.
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.registerReceiver(shareResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(shareResultReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unregister() {
        try {
            // Mirrors register, where the receiver is created only after a config parsed; any
            // exception from unregistering is caught and printed.
            if (activity != null && festivalConfig != null) {
                activity.unregisterReceiver(shareResultReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }
                new StringBuilder("ret : ").append(intent.getIntExtra("SHARE_WX_RESULT_RET", -1));
                new StringBuilder("transition : ").append(intent.getStringExtra("SHARE_WX_RESULT_TRANSITION"));
                // The reward needs a zero result code and a transition string that contains the
                // stored preference value; when nothing is stored, the current time in
                // milliseconds as a decimal string is compared instead.
                if (intent.getIntExtra("SHARE_WX_RESULT_RET", -1) == 0
                        && StringUtil.safeString(intent.getStringExtra("SHARE_WX_RESULT_TRANSITION")).contains(PreferenceManager.getInstance().getString("F_A_S_P_T_T", Long.toString(System.currentTimeMillis())))) {
                    // A finishing activity gets neither the reward task nor the flag, so a later
                    // broadcast can still trigger both.
                    if (activity != null && !activity.isFinishing()) {
                        startShareRewardTask(FestivalLotteryBlockController.this);
                        markShareRewardShown();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void refresh() {
        // Parses again only while no config is held, so a command available after register can
        // still show the block.
        if (festivalConfig == null) {
            festivalConfig = FestivalConfig.parse(GalroDorLotteryActivityObsv.getCmd());
        }
        if (festivalConfig == null) {
            lotteryBlock.setVisibility(View.GONE);
            return;
        }
        lotteryBlock.setVisibility(View.VISIBLE);

        // The guide is offered only until markGuideShown sets this flag; offline, the flag is set
        // without showing anything, so the guide is skipped for good.
        if (!PreferenceManager.getInstance().getBoolean("H_S_L_A_B", false)) {
            if (NetworkStatus.getInstance().isAvailable()) {
                showGuideDialog();
            } else {
                markGuideShown();
            }
        }
    }

    /** 显示会话框*/
    final void showGuideDialog() {
        Activity topActivity = activity;
        // The flag is set only when the dialog is actually shown; with no activity or a finishing
        // one, the next refresh tries again.
        if (topActivity != null && !topActivity.isFinishing()) {
            new FestivalLotteryDialog(topActivity).show();
            markGuideShown();
        }
    }

    /** 已经显示过 */
    private static void markGuideShown() {
        PreferenceManager.getInstance().putBoolean("H_S_L_A_B", true);
    }

    public static boolean isShareRewardShown() {
        // Defaults to false until markShareRewardShown has run after a rewarded share.
        return PreferenceManager.getInstance().getBoolean("H_L_A_S_B", false);
    }

    public static void markShareRewardShown() {
        PreferenceManager.getInstance().putBoolean("H_L_A_S_B", true);
    }
}
