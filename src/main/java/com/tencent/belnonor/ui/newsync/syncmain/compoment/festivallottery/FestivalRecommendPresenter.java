/*
 * Shows or hides a promotional icon block by checking a config's start–end time window, and opens
 * a recommendation dialog when the block is tapped. refresh reads the config into a field that the
 * click and dialog-button handlers read later, so refresh must run before the block can be tapped.
 * Showing the block, tapping it, showing the dialog and pressing its button each report their own
 * usage counter.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.festivallottery;

import android.app.Activity;
import android.view.View;

import app.configfile.parse.ConfigParserManager;

import app.config.promotion.PromotionConfig;

import app.jump.JumpDispatcher;

import app.report2.SoftUseUploadController;

public class FestivalRecommendPresenter {

    private static final String TAG = "a";

    private DialogRecommendBlock block;
    private PromotionConfig recommendData;
    private Activity activity;

    public FestivalRecommendPresenter(Activity activity, DialogRecommendBlock block) {
        this.block = block;
        this.activity = activity;
    }

    public void refresh() {
        // Replaces the stored config on every call; listeners set earlier read this newer value
        // when they fire.
        recommendData = ConfigParserManager.getMessageConfig();

        if (!isInValidPeriod(recommendData)) {
            block.setVisibility(View.GONE);
            return;
        }
        block.setVisibility(View.VISIBLE);

        SoftUseUploadController.reportCount(37484, false);
        block.setIconUrl(recommendData.iconUrl);
        // The listener is set only on the visible path; hiding the block does not remove a
        // listener set before.
        block.setOnClickListener(this::onBlockClick);
    }

    private void onBlockClick(View v) {
        SoftUseUploadController.reportCount(37485, false);
        // No dialog is built for a missing or closing activity, so nothing is attached to a window
        // that is going away.
        if (activity != null && !activity.isFinishing()) {
            MainPageRecommendDialog dialog = new MainPageRecommendDialog(activity);
            // The setters run before init because init reads the stored addresses when it loads
            // the images.
            dialog.setBgUrl(recommendData.dialogBgUrl)
                    .setBtnUrl(recommendData.dialogBtnUrl)
                    .setBtnListener(btn -> {
                        onDialogButtonClick(dialog, btn);
                    })
                    .init();
            dialog.show();
            SoftUseUploadController.reportCount(37486, false);
        }
    }

    private void onDialogButtonClick(MainPageRecommendDialog dialog, View v) {
        SoftUseUploadController.reportCount(37487, false);
        JumpDispatcher.dispatch(recommendData.extra);
        dialog.dismiss();
    }

    public boolean isInValidPeriod(PromotionConfig recommend) {
        if (recommend == null) {
            return false;
        }

        long now = System.currentTimeMillis();
        // Both bounds are inclusive epoch milliseconds; with start 1000 and end 2000, now 1000 and
        // 2000 pass but 2001 fails.
        if (now >= recommend.startTime && now <= recommend.endTime) {
            return true;
        }

        return false;
    }

    public void reload() {
        refresh();
    }
}
