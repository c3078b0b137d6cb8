/*
 * Runs the About screen, where the user can check for an app upgrade. initViews shows or hides the
 * check-update and version-intro rows by product config and sets the new-update badge from
 * UpdateStatus. A check-update click either shows a network-error toast or opens a cancellable
 * waiting dialog and sends an upgrade request through BackgroundServiceClient, picking the call by
 * the cloud upgrade command string. Replies arrive at the two observers registered in onStart,
 * which map their own arg1 codes onto four shared handlers. The dialog field is the state shared
 * between checkUpdate and those handlers, each of which dismisses it before showing its result.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpim.R;
import com.tencent.qqpim.common.cloudcmd.manager.CloudCmdManager;
import com.tencent.qqpim.common.update.UpdateStatus;
import com.tencent.qqpim.common.upgrade.model.UpgradeInfo;
import com.tencent.qqpim.sdk.config.store.ProductConfig;
import com.tencent.qqpim.sdk.stats.report.StatsReporter;
import com.tencent.qqpim.sdk.utils.env.BuildFeatures;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.ToastUtil;
import com.tencent.qqpim.ui.utils.UpgradeEntry;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.IServiceObserver;

/**
 * 关于页面
 */
public class SettingAboutActivity extends PimBaseActivity {

    //更新对话框句柄
    private Dialog dialog = null;

    //有更新显示
    private ImageView updateImage = null;

    /**
     * 重写基类方法
     */
    @Override
    protected void initData() {

    }

    /**
     * 重写基类方法
     */
    @Override
    protected void initViews() {
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.setting_about);

        //构建Top栏
        initTopBar();

        //检测更新按钮
        RelativeLayout mRLCheckUpdate = (RelativeLayout) findViewById(R.id.btn_check_update);
        //按配置隐藏“检测更新”按钮
        if (ProductConfig.isUpdateCheckHidden()) {
            // A hidden row gets no click listener, so checkUpdate cannot be reached from this
            // screen.
            mRLCheckUpdate.setVisibility(View.GONE);
        } else {
            mRLCheckUpdate.setVisibility(View.VISIBLE);
            mRLCheckUpdate.setOnClickListener(clickListener);
        }

        // 按配置决定是否显示版本介绍
        RelativeLayout newVersionIntro = (RelativeLayout) findViewById(R.id.new_version_intro);
        if (BuildFeatures.isVersionIntroEnabled()) {
            newVersionIntro.setVisibility(View.VISIBLE);
            newVersionIntro.setOnClickListener(clickListener);
        } else {
            newVersionIntro.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_about).setOnClickListener(clickListener);

        // The four result handlers write to updateImage, so a reply must not arrive before
        // initViews has set this field.
        updateImage = (ImageView) findViewById(R.id.new_update);

        // INVISIBLE keeps the badge's space in the row, while onNoNewVersion later uses GONE,
        // which removes it.
        if (UpdateStatus.getInstance().hasNewVersion()) {
            updateImage.setVisibility(View.VISIBLE);
        } else {
            updateImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * 生成顶部栏
     */
    private final void initTopBar() {
        AndroidLTopbar mLTopBar = (AndroidLTopbar) findViewById(R.id.setting_about_top_bar);

        mLTopBar.setTitleText(R.string.str_sync_setting_about);

        // The back arrow only finishes this screen and returns to whatever launched it.
        mLTopBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SettingAboutActivity.this.finish();
            }
        }, R.drawable.topbar_back_def);
    }

    /**
     * @功能 注册消息接收器
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Each observer is registered under its own type, legacyCallback with 8213 and
        // mainCallback with 8194, and each reads the arg1 codes of its own group.
        BackgroundServiceClient.getInstance().addListenerForType(legacyCallback, 8213);
        BackgroundServiceClient.getInstance().addListenerForType(mainCallback, 8194);
    }

    /**
     * 反注册消息接收器
     */
    @Override
    protected void onStop() {
        super.onStop();

        BackgroundServiceClient.getInstance().addListener(legacyCallback);
        BackgroundServiceClient.getInstance().addListener(mainCallback);
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // Offline, no dialog is shown and no request is sent; only the toast appears.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.str_update_network_err,
                    1);
        } else {
            // The request below is still sent when the activity is finishing; the handlers
            // tolerate a missing dialog through their null and isShowing checks.
            if (!isFinishing()) {
                dialog = (new DialogManager.DialogBuilder(this, SettingAboutActivity.class))
                        .setMessageRes(R.string.str_update_checking_waiting)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                // 手动取消升级检测对话框
                                String command = CloudCmdManager.getInstance().getUpgradeCmd().command;
                                // The command is read again at cancel time, so the cancel call
                                // matches the request path below; if the string matches neither
                                // value, cancelling only closes the dialog.
                                if (command.equalsIgnoreCase("cloud_quavavex_3_0")) {
                                    BackgroundServiceClient.getInstance().cancelUpdateManualReqV32();
                                } else if (command.equalsIgnoreCase("cloud_quavavex_1_0")) {
                                    BackgroundServiceClient.getInstance().cancelUpgradeV1();
                                }

                            }
                        })
                        .create(3);
                dialog.show();
            }

            // The same command string chooses the request: the 3_0 value starts the manual V32
            // check, the 1_0 value the V1 check, and any other value sends no request.
            String command = CloudCmdManager.getInstance().getUpgradeCmd().command;
            if (command.equalsIgnoreCase("cloud_quavavex_3_0")) {
                // 检测3.0升级
                BackgroundServiceClient.getInstance().updateManualV32();
            } else if (command.equalsIgnoreCase("cloud_quavavex_1_0")) {
                // 检测1.0升级
                BackgroundServiceClient.getInstance().checkUpgradeV1();

            }
        }
    }

    //监听服务返回状态的句柄，需要根据命令类型分发到不同方法里处理
    private final IServiceObserver mainCallback = new IServiceObserver() {
        @Override
        public void onReceive(Message msg) {
            // Codes 1 and 2 carry an UpgradeInfo in msg.obj; 3 means no new version, 4 a failed
            // check, and any other code is ignored.
            switch (msg.arg1) {
                case 1:
                    handleUpgradeTip((UpgradeInfo) msg.obj);
                    break;
                case 2:
                    handleUpgradeInfo((UpgradeInfo) msg.obj);
                    break;
                case 3:
                    // 无新版本
                    onNoNewVersion();
                    break;
                case 4:
                    onCheckUpdateFailed();
                    break;
                default:
                    break;
            }
        }
    };

    //另一组后台消息的句柄
    private final IServiceObserver legacyCallback = new IServiceObserver() {

        @Override
        public void onReceive(Message msg) {
            // The same four outcomes as mainCallback, under the codes 1000 to 1003.
            switch (msg.arg1) {
                case 1000: {
                    handleUpgradeTip((UpgradeInfo) msg.obj);

                    break;
                }

                case 1001: {
                    handleUpgradeInfo((UpgradeInfo) msg.obj);
                    break;
                }

                case 1002: {
                    // 无新版本
                    onNoNewVersion();

                    break;
                }

                case 1003: {
                    onCheckUpdateFailed();

                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * 网络异常，通知用户
     */
    private void onCheckUpdateFailed() {
        // A failed check ends in the same toast as the offline case in checkUpdate.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        ToastUtil.showToast(R.string.str_update_network_err,
                1);
    }

    private void onNoNewVersion() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Both stored flags are cleared, so SettingActivity.refreshUI also hides its update icon
        // on the next resume.
        updateImage.setVisibility(View.GONE);
        UpdateStatus.getInstance().setHasNewVersion(false);
        UpdateStatus.getInstance().setNewVersionReminder(false);

        // 显示是最新版本
        ToastUtil.showToast(R.string.str_update_the_latest,
                1);
    }

    /**
     * Differs from handleUpgradeTip only in which UpgradeEntry dialog it opens. The badge is
     * shown, but UpdateStatus is not changed here.
     */
    private void handleUpgradeInfo(final UpgradeInfo data) {
        updateImage.setVisibility(View.VISIBLE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        UpgradeEntry upgradeEntry = new UpgradeEntry();
        upgradeEntry.setUpgradeInfo(data);
        upgradeEntry.showUpgradeDialog(this, data);
    }

    private void handleUpgradeTip(final UpgradeInfo data) {
        updateImage.setVisibility(View.VISIBLE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        UpgradeEntry upgradeEntry = new UpgradeEntry();
        upgradeEntry.setUpgradeInfo(data);
        upgradeEntry.showUpgradeTipDialog(this, data);
    }

    /**
     * 点击事件监听器
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Each case reports its own stats id before acting.
        public void onClick(View arg0) {
            Intent intent;
            switch (arg0.getId()) {
                case R.id.btn_check_update:
                    StatsReporter.report(30117);
                    checkUpdate();
                    break;

                case R.id.new_version_intro:
                    StatsReporter.report(30118);

                    intent = new Intent(SettingAboutActivity.this, FirstGuideActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btn_about:

                    StatsReporter.report(30119);

                    intent = new Intent();
                    intent.setClass(SettingAboutActivity.this, AboutActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses every dialog built with this class as its tag, which includes the waiting
        // dialog from checkUpdate.
        DialogManager.dismissAll(SettingAboutActivity.class);
    }
}
