/*
 * Shows a page that asks the user to allow auto-start or background protection, using the texts
 * and permission type in the PermissionInfo's backParam. It has two panels: a permission panel,
 * whose button opens the matching system screen through jumpToPermissionSettings, and a confirm
 * panel, which onResume shows once returnedFromSettings is set. OK runs onConfirm, which records
 * the grant and closes the page. The first cancel sets confirmed and opens settings again, and the
 * second cancel closes the page. Most steps send usage counters keyed by permission type and
 * source, and each show is recorded through PermissionTipsHelper for its frequency limits.
 */
package com.tencent.belnonor.apps.permissioncenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionBackParam;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import app.AppContext;
import app.autorun.AutoRunHelper;
import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;

/**
 * 引导用户开启自启动或后台白名单权限的挽留页
 */
public class PermissionRetainActivity extends PimBaseActivity {
    private static final String TAG = "PermissionRetainActivity";
    /**
     * Intent extra keys written by jump and justConfirm and read by initData. If PARAM is missing,
     * permissionInfo stays null, no backParam is found, and the page finishes at once.
     */
    public static final String PARAM = "PARAM";
    /**
     * Holds a boolean that initData defaults to false when absent, so only pages started through
     * justConfirm open straight on the confirm panel.
     */
    public static final String JUST_COMFIRM = "JUST_COMFIRM";
    /**
     * Holds a JustConfirmScene as a Serializable. Only justConfirm puts it, so after jump the
     * scene stays null and the scene counters in the OK and cancel handlers are skipped.
     */
    public static final String JUST_CONFIRM_SCENE = "JUST_CONFIRM_SCENE";

    /**
     * Both come from the launching Intent, and permissionBackParam is permissionInfo.backParam.
     * The handlers below read both without null checks, relying on initData finishing the page
     * when backParam is null.
     */
    private PermissionInfo permissionInfo;
    private PermissionBackParam permissionBackParam;
    /**
     * When justConfirm is true, the page opens on the confirm panel and onUIInitFinished sends no
     * show counters. justConfirmScene is read only by the OK and second-cancel reports.
     */
    private boolean justConfirm;
    private JustConfirmScene justConfirmScene;

    /**
     * Views of the permission panel, which stays visible until the user has been sent to a
     * settings screen.
     */
    private View permissionLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private Button actionButton;
    private ImageView closeView;

    /**
     * Views of the confirm panel, which onResume shows in place of the permission panel once
     * returnedFromSettings is true.
     */
    private View confirmLayout;
    private TextView confirmTitleView;
    private TextView confirmDescView;
    private TextView okView;
    private TextView cancelView;

    /**
     * Scene passed by justConfirm. Each value has its own counter in onConfirm and in the second
     * cancel.
     */
    public enum JustConfirmScene {
        PERMISSION_CENTER_ITEM // 权限管家条目
    }

    /**
     * Starts the page for a result from an Activity; a null info returns without starting
     * anything. The close button sets RESULT_CANCELED before the page finishes.
     */
    public static void jump(Activity activity, PermissionInfo permissionInfo, int requestCode) {
        if (permissionInfo == null) {
            return;
        }
        Intent intent = new Intent(AppContext.context, PermissionRetainActivity.class);
        intent.putExtra(PARAM, permissionInfo);
        intent.putExtra(JUST_COMFIRM, false);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the page from the application context rather than an Activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is added; no result goes back to a caller. CLEAR_TOP brings an
     * instance already in the task to the top and removes the activities above it.
     */
    public static void justConfirm(PermissionInfo permissionInfo, JustConfirmScene justConfirmScene) {
        if (permissionInfo == null) {
            return;
        }
        Intent intent = new Intent(AppContext.context, PermissionRetainActivity.class);
        intent.putExtra(PARAM, permissionInfo);
        intent.putExtra(JUST_COMFIRM, true);
        intent.putExtra(JUST_CONFIRM_SCENE, justConfirmScene);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppContext.context.startActivity(intent);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.layout_retain);

        // 解析Intent
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, permissionInfo stays null, backParam is never set, and the
            // null check further down closes the page.
            permissionInfo = intent.getParcelableExtra(PARAM);
            if (permissionInfo != null) {
                permissionBackParam = permissionInfo.backParam;
            }
            justConfirm = intent.getBooleanExtra(JUST_COMFIRM, false);
            // The scene is read only when present, so justConfirmScene stays null for pages opened
            // through jump.
            if (intent.getSerializableExtra(JUST_CONFIRM_SCENE) != null) {
                justConfirmScene = (JustConfirmScene) intent.getSerializableExtra(JUST_CONFIRM_SCENE);
            }
        }

        // 初始化界面
        setContentView(R.layout.layout_retain);

        // 权限申请面板
        permissionLayout = findViewById(R.id.permissionlayout);
        iconView = (ImageView) findViewById(R.id.img);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        actionButton = (Button) findViewById(R.id.btn);
        closeView = (ImageView) findViewById(R.id.close);

        // 确认面板
        confirmLayout = findViewById(R.id.comfirmlayout);
        confirmTitleView = (TextView) findViewById(R.id.confirmtitle);
        confirmDescView = (TextView) findViewById(R.id.confirmdesc);
        okView = (TextView) findViewById(R.id.ok);
        cancelView = (TextView) findViewById(R.id.cancel);

        // 填充内容文字
        if (permissionBackParam == null) {
            // Without backParam there are no texts and no permission type, so the page finishes
            // before any click listener is attached.
            finish();
            return;
        }
        // All seven texts come from backParam. confirmCancel is the first cancel label, and
        // onResume swaps in confirmContinue once confirmed is set.
        actionButton.setText(permissionBackParam.button);
        titleView.setText(permissionBackParam.title);
        descView.setText(permissionBackParam.desc);
        okView.setText(permissionBackParam.confirmOk);
        cancelView.setText(permissionBackParam.confirmCancel);
        confirmTitleView.setText(permissionBackParam.confirmTitle);
        confirmDescView.setText(permissionBackParam.confirmDesc);

        // 点击事件
        closeView.setOnClickListener(clickListener);
        // The four clickable views share one listener, which tells them apart by view id.
        actionButton.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);

        // 立即确认
        if (justConfirm) {
            // 直接设置为从系统设置页面返回，以显示确认面板
            returnedFromSettings = true;
        }
    }

    @Override
    protected void applyStatusBarColor() {
        // Uses the forty_percent_black color resource for the status bar on this page.
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.forty_percent_black));
    }

    @Override
    protected void onUIInitFinished() {
        // 记录显示
        if (permissionInfo != null) {
            // The show time is recorded before any reporting, including on justConfirm pages, so
            // the next PermissionTipsHelper check counts this show.
            PermissionTipsHelper.recordShown(permissionInfo.source);
        }
        // Show counters run only for pages opened through jump. One generic counter is always sent
        // first. Then, for a non-null source, a per-type counter and a per-source counter follow.
        // The PERMISSION_CENTER source uses the same counter for both types, and a null source
        // yields only the generic one.
        if (!justConfirm) {
            SoftUseUploadController.reportCount(36551, false);
            switch (permissionBackParam.type) {
                case AUTO_BOOT:
                    if (permissionInfo.source != null) {
                        SoftUseUploadController.reportCount(36552, false);
                        switch (permissionInfo.source) {
                            case MAIN_SYNC_SUCCESS: // 主动同步成功
                                SoftUseUploadController.reportCount(36562, false);
                                break;
                            case EXIT_APP: // 退出应用
                                SoftUseUploadController.reportCount(36564, false);
                                break;
                            case TIMEMACHINE_RECYCLE: // 时光机和回收站
                                SoftUseUploadController.reportCount(36566, false);
                                break;
                            case PERMISSION_CENTER: // 权限管家
                                SoftUseUploadController.reportCount(36546, false);
                                break;
                        }
                    }
                    break;
                case SURVIVE:
                    if (permissionInfo.source != null) {
                        SoftUseUploadController.reportCount(36553, false);
                        switch (permissionInfo.source) {
                            case MAIN_SYNC_SUCCESS: // 主动同步成功
                                SoftUseUploadController.reportCount(36563, false);
                                break;
                            case EXIT_APP: // 退出应用
                                SoftUseUploadController.reportCount(36565, false);
                                break;
                            case TIMEMACHINE_RECYCLE: // 时光机和回收站
                                SoftUseUploadController.reportCount(36567, false);
                                break;
                            case PERMISSION_CENTER: // 权限管家
                                SoftUseUploadController.reportCount(36546, false);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Set true before each jump to settings, and by initData for justConfirm pages. Nothing sets
     * it back to false, so once the user has left for settings every later onResume keeps the
     * confirm panel up.
     */
    private boolean returnedFromSettings = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Example: the page is opened by jump and the user taps the button. returnedFromSettings
        // becomes true and the system screen covers this page. When the user comes back, this
        // branch hides the permission panel and shows the confirm panel with the confirmCancel
        // label.
        if (returnedFromSettings) {
            // 从设置页面回到本页，显示确认面板
            if (confirmed) {
                // Once a cancel has already sent the user back to settings, the cancel button
                // shows confirmContinue, and the next tap closes the page.
                cancelView.setText(permissionBackParam.confirmContinue);
            } else {
                cancelView.setText(permissionBackParam.confirmCancel);
            }
            confirmLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
        } else {
            confirmLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // btn opens settings; close reports and finishes with RESULT_CANCELED; ok confirms;
            // cancel either reopens settings or closes, depending on confirmed.
            int id = v.getId();
            if (id == R.id.btn) {
                jumpToPermissionSettings();
            } else if (id == R.id.close) {
                // 设置返回值
                PermissionRetainActivity.this.setResult(RESULT_CANCELED);
                // 上报
                switch (permissionBackParam.type) {
                    // Close counters follow the show-counter pattern: a per-type counter, then a
                    // per-source counter, with PERMISSION_CENTER sharing one counter across both
                    // types.
                    case AUTO_BOOT:
                        if (permissionInfo.source != null) {
                            SoftUseUploadController.reportCount(36556, false);
                            switch (permissionInfo.source) {
                                case MAIN_SYNC_SUCCESS: // 主动同步成功
                                    SoftUseUploadController.reportCount(36569, false);
                                    break;
                                case EXIT_APP: // 退出应用
                                    SoftUseUploadController.reportCount(36573, false);
                                    break;
                                case TIMEMACHINE_RECYCLE: // 时光机和回收站
                                    SoftUseUploadController.reportCount(36577, false);
                                    break;
                                case PERMISSION_CENTER: // 权限管家
                                    SoftUseUploadController.reportCount(36548, false);
                                    break;
                            }
                        }
                        break;
                    case SURVIVE:
                        if (permissionInfo.source != null) {
                            SoftUseUploadController.reportCount(36557, false);
                            switch (permissionInfo.source) {
                                case MAIN_SYNC_SUCCESS: // 主动同步成功
                                    SoftUseUploadController.reportCount(36571, false);
                                    break;
                                case EXIT_APP: // 退出应用
                                    SoftUseUploadController.reportCount(36575, false);
                                    break;
                                case TIMEMACHINE_RECYCLE: // 时光机和回收站
                                    SoftUseUploadController.reportCount(36579, false);
                                    break;
                                case PERMISSION_CENTER: // 权限管家
                                    SoftUseUploadController.reportCount(36548, false);
                                    break;
                            }
                        }
                        break;
                }
                // 退出界面
                finish();
            } else if (id == R.id.ok) {
                onConfirm();
            } else if (id == R.id.cancel) {
                //点击了取消按钮
                if (confirmed) {
                    // 用户已经开启，再次点击取消按钮直接退出，不需要再次跳转
                    // 上报
                    switch (permissionBackParam.type) {
                        case AUTO_BOOT: // 自启动权限
                            if (permissionInfo.source != null) {
                                SoftUseUploadController.reportCount(36559, false);
                                switch (permissionInfo.source) {
                                    case MAIN_SYNC_SUCCESS: // 主动同步成功
                                        SoftUseUploadController.reportCount(36581, false);
                                        break;
                                    case EXIT_APP: // 退出应用
                                        SoftUseUploadController.reportCount(36585, false);
                                        break;
                                    case TIMEMACHINE_RECYCLE: // 时光机和回收站
                                        SoftUseUploadController.reportCount(36589, false);
                                        break;
                                    case PERMISSION_CENTER: // 权限管家
                                        SoftUseUploadController.reportCount(36550, false);
                                        break;
                                }
                            }
                            // justConfirmScene is null for pages opened through jump, so only
                            // justConfirm pages send this scene counter. The same check repeats
                            // for the background type below.
                            if (justConfirmScene != null) {
                                switch (justConfirmScene) {
                                    case PERMISSION_CENTER_ITEM: // 权限管家
                                        SoftUseUploadController.reportCount(36544, false);
                                        break;
                                }
                            }
                            break;
                        case SURVIVE: // 后台白名单权限
                            if (permissionInfo.source != null) {
                                SoftUseUploadController.reportCount(36561, false);
                                switch (permissionInfo.source) {
                                    case MAIN_SYNC_SUCCESS: // 主动同步成功
                                        SoftUseUploadController.reportCount(36583, false);
                                        break;
                                    case EXIT_APP: // 退出应用
                                        SoftUseUploadController.reportCount(36587, false);
                                        break;
                                    case TIMEMACHINE_RECYCLE: // 时光机和回收站
                                        SoftUseUploadController.reportCount(36591, false);
                                        break;
                                    case PERMISSION_CENTER: // 权限管家
                                        SoftUseUploadController.reportCount(36550, false);
                                        break;
                                }
                            }
                            if (justConfirmScene != null) {
                                switch (justConfirmScene) {
                                    case PERMISSION_CENTER_ITEM: // 权限管家
                                        SoftUseUploadController.reportCount(36545, false);
                                        break;
                                }
                            }
                            break;
                    }
                    // 退出界面
                    finish();
                } else {
                    // 跳转设置
                    confirmed = true;
                    // confirmed is set before leaving, so onResume shows the confirmContinue label
                    // on return and the next cancel takes the closing branch instead of jumping
                    // again.
                    jumpToPermissionSettings();
                }
            }
        }
    };

    /**
     * The flag is set before the auto-start screen is opened, so the return to this page lands on
     * the confirm panel.
     */
    private void readJumpFromIntent() {
        returnedFromSettings = true;
        AutoStartupJumpUtil.jump(PermissionRetainActivity.this, 101);
    }

    /**
     * Same order as readJumpFromIntent, for the background-protection guide: the flag is set
     * first, then the guide is opened.
     */
    private void jumpToBackUriIfNeeded() {
        returnedFromSettings = true;
        ProcessProtectUtil.jumpToGuide();
    }

    /**
     * Reports the tap per type and source, then opens the matching system screen. A type with
     * neither branch has no screen to open and closes the page. Both the permission button and the
     * first cancel come through here, so each of those taps is counted.
     */
    private void jumpToPermissionSettings() {
        switch (permissionBackParam.type) {
            case AUTO_BOOT: // 自启动权限
                if (permissionInfo.source != null) {
                    SoftUseUploadController.reportCount(36554, false);
                    switch (permissionInfo.source) {
                        case MAIN_SYNC_SUCCESS: // 主动同步成功
                            SoftUseUploadController.reportCount(36568, false);
                            break;
                        case EXIT_APP: // 退出应用
                            SoftUseUploadController.reportCount(36572, false);
                            break;
                        case TIMEMACHINE_RECYCLE: // 时光机和回收站
                            SoftUseUploadController.reportCount(36576, false);
                            break;
                        case PERMISSION_CENTER: // 权限管家
                            SoftUseUploadController.reportCount(36547, false);
                            break;
                    }
                }
                readJumpFromIntent();
                break;
            case SURVIVE: // 后台白名单权限
                if (permissionInfo.source != null) {
                    SoftUseUploadController.reportCount(36555, false);
                    switch (permissionInfo.source) {
                        case MAIN_SYNC_SUCCESS: // 主动同步成功
                            SoftUseUploadController.reportCount(36570, false);
                            break;
                        case EXIT_APP: // 退出应用
                            SoftUseUploadController.reportCount(36574, false);
                            break;
                        case TIMEMACHINE_RECYCLE: // 时光机和回收站
                            SoftUseUploadController.reportCount(36578, false);
                            break;
                        case PERMISSION_CENTER: // 权限管家
                            SoftUseUploadController.reportCount(36547, false);
                            break;
                    }
                }
                jumpToBackUriIfNeeded();
                break;
            default:
                finish();
        }
    }

    /**
     * Set by the first cancel on the confirm panel and never reset, which turns the next cancel
     * into a close.
     */
    private boolean confirmed; // 是否已点过一次取消并再次跳转设置

    /**
     * Reports the confirmation, stores the user's allow tap for the permission type, and closes.
     * Nothing here queries the real permission state; PermissionTipsHelper reads that state on its
     * next check.
     */
    private void onConfirm() {
        // 上报
        switch (permissionBackParam.type) {
            case AUTO_BOOT: // 自启动权限
                if (permissionInfo.source != null) {
                    SoftUseUploadController.reportCount(36558, false);
                    switch (permissionInfo.source) {
                        case MAIN_SYNC_SUCCESS: // 主动同步成功
                            SoftUseUploadController.reportCount(36580, false);
                            break;
                        case EXIT_APP: // 退出应用
                            SoftUseUploadController.reportCount(36584, false);
                            break;
                        case TIMEMACHINE_RECYCLE: // 时光机和回收站
                            SoftUseUploadController.reportCount(36588, false);
                            break;
                        case PERMISSION_CENTER: // 权限管家
                            SoftUseUploadController.reportCount(36549, false);
                            break;
                    }
                }
                if (justConfirmScene != null) {
                    switch (justConfirmScene) {
                        case PERMISSION_CENTER_ITEM: // 权限管家
                            SoftUseUploadController.reportCount(36542, false);
                            break;
                    }
                }
                break;
            case SURVIVE: // 后台白名单权限
                if (permissionInfo.source != null) {
                    SoftUseUploadController.reportCount(36560, false);
                    switch (permissionInfo.source) {
                        case MAIN_SYNC_SUCCESS: // 主动同步成功
                            SoftUseUploadController.reportCount(36582, false);
                            break;
                        case EXIT_APP: // 退出应用
                            SoftUseUploadController.reportCount(36586, false);
                            break;
                        case TIMEMACHINE_RECYCLE: // 时光机和回收站
                            SoftUseUploadController.reportCount(36590, false);
                            break;
                        case PERMISSION_CENTER: // 权限管家
                            SoftUseUploadController.reportCount(36549, false);
                            break;
                    }
                }
                if (justConfirmScene != null) {
                    switch (justConfirmScene) {
                        case PERMISSION_CENTER_ITEM: // 权限管家
                            SoftUseUploadController.reportCount(36543, false);
                            break;
                    }
                }
                break;
        }
        // 获取权限成功后补充处理
        switch (permissionBackParam.type) {
            case AUTO_BOOT: // 自启动权限
                AutoRunHelper.setClickAllowedAutoRun();
                // 判断是否需要打开主动同步
                if (permissionBackParam.openAutoBackup) {
                    AutoBackupManager.setAutoBackup(true); // 打开主动备份
                    AutoBackupManager.setBackupInterval(7);
                }
                break;
            case SURVIVE: // 后台白名单权限
                // 存一个标志位，表示用户点过授权了
                ProcessProtectUtil.setHasClickAllowedProtectPermission();
                break;
        }
        // 退出本页
        finish();
    }

    /**
     * Back is ignored. The page closes only through close, OK, the second cancel, a type with no
     * settings screen, or a missing backParam.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
