/*
 * Shows whether auto-start and process protection are granted, with texts and images taken from
 * the permission tips config, and lets the user jump to the system screens that grant each one. A
 * tap on either open button records the permission in pendingJump before leaving; the next
 * onResume shows a one-time confirm through PermissionRetainActivity for it and then re-reads both
 * grant states to redraw the page. Leaving, by back key or back button, may first route through
 * PermissionRetainActivity, and a cancelled result from it closes this screen.
 */
package com.tencent.belnonor.apps.permissioncenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionBackParam;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionCenterTips;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionItem;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionTipsConfig;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionType;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import app.autorun.AutoRunHelper;
import app.configfile.parse.ConfigParserManager;
import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;

/**
 * 权限中心
 */
public class PermissionCenterActivity extends PimBaseActivity {

    private View resultBg;
    private ImageView resultImg;
    private TextView middleTitle;
    private TextView middleDesc;
    private ImageView autoImg;
    private TextView autoTitle;
    private TextView autoDesc;
    private TextView autoOpen;
    private ImageView autoOkImg;
    private ImageView surviveImg;
    private TextView surviveTitle;
    private TextView surviveDesc;
    private TextView surviveOpen;
    private ImageView surviveOkImg;

    private PermissionCenterTips tipsConfig;
    private PermissionItem autoBootTips;
    private PermissionItem surviveTips;
    private ImageView backButton;
    private boolean returnedFromJump = false;

    /**
     * Binds the views and the click listener, then caches the auto-boot and survive items and the
     * protect tips from the config; readJumpFromIntent reads all three and the bound views, so it
     * depends on this having run first.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.layout_permissioncenter);

        backButton = (ImageView) findViewById(R.id.back);
        resultBg = findViewById(R.id.resultbg);
        resultImg = (ImageView) findViewById(R.id.resultimg);
        middleTitle = (TextView) findViewById(R.id.middletitle);
        middleDesc = (TextView) findViewById(R.id.middledesc);
        autoImg = (ImageView) findViewById(R.id.autoimg);
        autoTitle = (TextView) findViewById(R.id.autotitle);
        autoDesc = (TextView) findViewById(R.id.autodesc);
        autoOpen = (TextView) findViewById(R.id.autoopen);
        autoOkImg = (ImageView) findViewById(R.id.autookimg);
        surviveImg = (ImageView) findViewById(R.id.surviveimg);
        surviveTitle = (TextView) findViewById(R.id.survivetitle);
        surviveDesc = (TextView) findViewById(R.id.survivedesc);
        surviveOpen = (TextView) findViewById(R.id.surviveopen);
        surviveOkImg = (ImageView) findViewById(R.id.surviveokimg);

        autoOpen.setOnClickListener(clickListener);
        surviveOpen.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // config
        PermissionTipsConfig config = ConfigParserManager.getPermissionTipsConfig();
        autoBootTips = config.itemsByType.get(PermissionType.AUTO_BOOT);
        surviveTips = config.itemsByType.get(PermissionType.SURVIVE);
        tipsConfig = config.protectTips;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is refreshed on every resume, so grant changes made in the system settings show
        // up as soon as the user returns.
        readJumpFromIntent();
    }

    private void readJumpFromIntent() {
        // pendingJump is set only by the open buttons, so the confirm appears once after returning
        // from one of those jumps; clearing it below stops it from repeating on later resumes.
        if (pendingJump != null) {
            // 直接跳转授权完毕弹窗
            switch (pendingJump) {
                case AUTO_BOOT:
                    // The confirm parameters are copied field by field from the auto-boot config
                    // item, with type marking which permission the confirm is about.
                    PermissionInfo autoInfo = new PermissionInfo();
                    autoInfo.backParam = new PermissionBackParam();
                    autoInfo.backParam.openAutoBackup = autoBootTips.openAutoBackup;
                    autoInfo.backParam.confirmCancel = autoBootTips.confirmCancel;
                    autoInfo.backParam.confirmOk = autoBootTips.confirmOk;
                    autoInfo.backParam.confirmContinue = autoBootTips.confirmContinue;
                    autoInfo.backParam.confirmTitle = autoBootTips.confirmTitle;
                    autoInfo.backParam.confirmDesc = autoBootTips.confirmDesc;
                    autoInfo.backParam.type = PermissionType.AUTO_BOOT;
                    PermissionRetainActivity.justConfirm(autoInfo,
                            PermissionRetainActivity.JustConfirmScene.PERMISSION_CENTER_ITEM);
                    break;
                case SURVIVE:
                    // Same copy as the auto-boot case, taken from the survive item.
                    PermissionInfo surviveInfo = new PermissionInfo();
                    surviveInfo.backParam = new PermissionBackParam();
                    surviveInfo.backParam.openAutoBackup = surviveTips.openAutoBackup;
                    surviveInfo.backParam.confirmCancel = surviveTips.confirmCancel;
                    surviveInfo.backParam.confirmOk = surviveTips.confirmOk;
                    surviveInfo.backParam.confirmContinue = surviveTips.confirmContinue;
                    surviveInfo.backParam.confirmTitle = surviveTips.confirmTitle;
                    surviveInfo.backParam.confirmDesc = surviveTips.confirmDesc;
                    surviveInfo.backParam.type = PermissionType.SURVIVE;
                    PermissionRetainActivity.justConfirm(surviveInfo,
                            PermissionRetainActivity.JustConfirmScene.PERMISSION_CENTER_ITEM);
                    break;
                default:
                    break;
            }
            pendingJump = null;
        }

        // Both grants are re-queried here rather than cached, since they may have changed while
        // the user was away.
        boolean autoGrant = AutoRunHelper.isAutoRunAllowed();
        boolean protectGrant = ProcessProtectUtil.hasProtectPermission();
        // 如果不存在存活引导，认为是通过。
        if (!ProcessProtectUtil.hasProcessProtectGuideSolution()) {
            // Protection counts as granted without checking whenever no guide exists. Otherwise
            // the real protection result stands.
            protectGrant = true;
        }
        ProcessProtectUtil.hasProcessProtectGuideSolution();

        // update values
        if (autoGrant) {
            // Granting auto-start also switches auto backup on with an interval of 7, and this
            // repeats on each refresh while the grant holds.
            AutoBackupManager.setAutoBackup(true);
            AutoBackupManager.setBackupInterval(7);
        }

        // The header shows the open state only when both grants hold; either one missing switches
        // it, the status bar included, to the not-open colours and texts.
        if (autoGrant && protectGrant) {
            // open ok
            middleTitle.setText(tipsConfig.yesOpenTitle);
            middleDesc.setText(tipsConfig.yesOpenDesc);
            resultBg.setBackgroundResource(R.drawable.permission_center_blue_gradient);
            Glide.with(this).load(tipsConfig.yesOpenImage).into(resultImg);
            StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.permission_center_ok));
        } else {
            // open no
            middleTitle.setText(tipsConfig.noOpenTitle);
            middleDesc.setText(tipsConfig.noOpenDesc);
            resultBg.setBackgroundColor(getResources().getColor(R.color.permission_center_no));
            Glide.with(this).load(tipsConfig.noOpenImage).into(resultImg);
            StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.permission_center_no));
        }

        // auto
        if (autoGrant) {
            // A granted row shows the config's open icon and texts and swaps its open button for
            // the check image; an ungranted row shows the default texts and the button label.
            Glide.with(this).load(autoBootTips.openIcon).into(autoImg);
            autoTitle.setText(autoBootTips.openTitle);
            autoDesc.setText(autoBootTips.openDesc);
            autoOpen.setVisibility(View.GONE);
            autoOkImg.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(autoBootTips.icon).into(autoImg);
            autoTitle.setText(autoBootTips.title);
            autoDesc.setText(autoBootTips.desc);
            autoOpen.setText(autoBootTips.button);
            autoOpen.setVisibility(View.VISIBLE);
            autoOkImg.setVisibility(View.GONE);
        }

        // survive
        if (protectGrant) {
            // The survive row follows the same rule, driven by protectGrant, which counts as
            // granted when no guide solution exists.
            Glide.with(this).load(surviveTips.openIcon).into(surviveImg);
            surviveTitle.setText(surviveTips.openTitle);
            surviveDesc.setText(surviveTips.openDesc);
            surviveOpen.setVisibility(View.GONE);
            surviveOkImg.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(surviveTips.icon).into(surviveImg);
            surviveTitle.setText(surviveTips.title);
            surviveDesc.setText(surviveTips.desc);
            surviveOpen.setText(surviveTips.button);
            surviveOpen.setVisibility(View.VISIBLE);
            surviveOkImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUIInitFinished() {
        // The grant states are computed with the same rules as the refresh, protection included,
        // so the reported counters match what the page shows.
        boolean autoGrant = AutoRunHelper.isAutoRunAllowed();
        boolean protectGrant = ProcessProtectUtil.hasProtectPermission();
        // 如果不存在存活引导，认为是通过。
        if (!ProcessProtectUtil.hasProcessProtectGuideSolution()) {
            protectGrant = true;
        }

        // 报表
        if (autoGrant) {
            SoftUseUploadController.reportCount(36535, false);
        } else {
            SoftUseUploadController.reportCount(36536, false);
        }

        if (protectGrant) {
            SoftUseUploadController.reportCount(36537, false);
        } else {
            SoftUseUploadController.reportCount(36538, false);
        }

        // A separate counter is reported only when both grants are missing, on top of the two
        // individual ones.
        if (!autoGrant && !protectGrant) {
            SoftUseUploadController.reportCount(36539, false);
        }
    }

    /** 操作跳转的处理 */
    private PermissionType pendingJump;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.autoopen) {
                SoftUseUploadController.reportCount(36540, false);
                // pendingJump is set before leaving so that onResume, on the way back, knows which
                // confirm to show.
                returnedFromJump = true;
                pendingJump = PermissionType.AUTO_BOOT;
                // jump to auto run
                AutoStartupJumpUtil.jump(
                        PermissionCenterActivity.this,
                        101
                );
            } else if (id == R.id.back) {
                jumpToBackUriIfNeeded();
            } else if (id == R.id.surviveopen) {
                SoftUseUploadController.reportCount(36592, false);
                returnedFromJump = true;
                pendingJump = PermissionType.SURVIVE;
                // jump to process protect
                ProcessProtectUtil.jumpToGuide();
            }
        }
    };

    @Override
    public void onBackPressed() {
        jumpToBackUriIfNeeded();
    }

    /**
     * Request code that identifies the retain screen's result in onActivityResult.
     */
    private static int requestCode = 10001;
    /**
     * Back key and back button share this path: a retain screen is opened for a result when
     * buildPermissionInfo asks for one, otherwise the activity just closes.
     */
    private void jumpToBackUriIfNeeded() {
        PermissionInfo retainInfo = PermissionTipsHelper.buildPermissionInfo(PermissionInfo.Source.PERMISSION_CENTER);
        if (retainInfo.retainRequired) {
            PermissionRetainActivity.jump(this, retainInfo, requestCode);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the static field of the same name, hence the class-qualified
        // comparison; only a cancelled result from the retain screen closes this page, other
        // results leave it open.
        if (requestCode == PermissionCenterActivity.requestCode && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }
}
