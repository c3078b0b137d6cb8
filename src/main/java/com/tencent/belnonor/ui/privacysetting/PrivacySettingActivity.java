/*
 * Builds the account and privacy settings screen. onCreate wires nine clickable rows and three
 * toggles, and onStart refreshes the four login-state labels and the auto-detection label each
 * time the screen becomes visible. Row clicks go through onClick, which either opens another page
 * directly or, for the account and personal-data rows, asks a logged-out user to log in first and
 * continues in the login callback. All three toggles share one listener. The news toggle stores
 * its switch only after a server call succeeds and reverts itself on failure, while the two ad
 * toggles flip their stored values at once.
 */
package com.tencent.belnonor.ui.privacysetting;

import adservice.AutoDetectViewModel;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import account.AccountApiProvider;
import account.AccountInfoApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.device.ConfigFacade;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.protocol.ISetOpenPriorityGuidProtocol;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.file.ui.wrapper.FilePageWrapperActivity;
import proxy.core.ServiceLocator;
import com.tencent.belnonor.permission.utils.NotificationGuideUtil;
import com.tencent.belnonor.ui.LogoutActivity;
import com.tencent.belnonor.ui.autocheck.page.AutoCheckManager;
import com.tencent.belnonor.ui.autocheck.page.AutoDetectActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.permissionsetting.PermissionSettingActivity;
import com.tencent.belnonor.ui.privacysetting.gamesensitive.GameSensitiveInfoSettingActivity;
import com.tencent.wscl.wslib.common.BaseActivity;
import com.tencent.wscl.wslib.platform.Logger;

import app.news.request.NewsStatusProtocol;

import common.display.StatusBarUtil2;

import com.tencent.wscl.wslib.platform.ToastUtil;
import app.util4.MainThread2;

import vip.VipRefundService;

import vipsource.VipEntrySource;

/**
 * 账号与隐私设置页
 */
public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {

    // logcat tag
    private static final String TAG = "PrivacySettingActivity";

    /**
     * Starts this screen from the given activity with a plain explicit intent that carries no
     * extras.
     */
    public static void jump2Me(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PrivacySettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Kept as fields so the shared listener and restoreNewsToggle can reach them; they stay null
     * until onCreate assigns them.
     */
    private ToggleButton advertToggle = null;
    private ToggleButton newsToggle = null;
    private ToggleButton interactiveAdsToggle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));

        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.privacy_setting_top_bar);
        topBar.setTitleText(R.string.mainui_popup_acc_and_privacy_setting);
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.personal_msg_manage_block).setOnClickListener(this);
        findViewById(R.id.device_info_block).setOnClickListener(this);
        findViewById(R.id.content_manage_block).setOnClickListener(this);
        findViewById(R.id.vip_manage_block).setOnClickListener(this);

        findViewById(R.id.personal_msg_download_block).setOnClickListener(this);
        findViewById(R.id.privacy_agreement_block).setOnClickListener(this);

        findViewById(R.id.app_permission_desc_block).setOnClickListener(this);
        findViewById(R.id.game_setting_block).setOnClickListener(this);
        findViewById(R.id.auto_det_block).setOnClickListener(this);

        // The initial state comes from the AutoDetectViewModel looked up through ServiceLocator.
        // setChecked runs before the listener is attached, so loading the value does not trigger
        // the listener's writes or reports.
        advertToggle = (ToggleButton) findViewById(R.id.tb_personal_advert_recommend);
        boolean adSwitch = ServiceLocator.getInstance().get(AutoDetectViewModel.class).isSwitchOn();
        Logger.i(TAG, "adSwitch : " + adSwitch);
        advertToggle.setChecked(adSwitch);
        advertToggle.setOnCheckedChangeListener(checkedChangeListener);
        // Whether the game row is shown is decided once here from the login state; onStart does
        // not revisit it.
        if (AccountApiProvider.getAccount().isLogined()) {
            findViewById(R.id.game_setting_block).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.game_setting_block).setVisibility(View.GONE);
        }

        newsToggle = (ToggleButton) findViewById(R.id.tb_personal_content_recommend);
        // When the key has never been written, the default of true shows the news switch as on.
        newsToggle.setChecked(SharedPrefsSettings.getInstance().getBoolean("NEWS_PUSH_SWITCH", true));
        newsToggle.setOnCheckedChangeListener(checkedChangeListener);

        interactiveAdsToggle = (ToggleButton) findViewById(R.id.tb_interactive_ads);
        // The same order as the other toggles applies here: set the stored value first, then
        // attach the listener, so the initial check does not flip AD_ENABLE_INTERACTIVE.
        interactiveAdsToggle.setChecked(SharedPrefsSettings.getInstance().getBoolean("AD_ENABLE_INTERACTIVE", true));
        interactiveAdsToggle.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running this on every onStart, not only on creation, lets the labels catch up after the
        // user comes back from the login or account pages.
        refreshLoginState();
    }

    private void refreshLoginState() {
        // All four labels always get the same text and colour: blue when logged in, red when not.
        if (AccountApiProvider.getAccount().isLogined()) {
            // “已登录”
            ((TextView) findViewById(R.id.login_state_1)).setText("已登录");
            ((TextView) findViewById(R.id.login_state_2)).setText("已登录");
            ((TextView) findViewById(R.id.login_state_3)).setText("已登录");
            ((TextView) findViewById(R.id.login_state_4)).setText("已登录");
            ((TextView) findViewById(R.id.login_state_1)).setTextColor(0xFF3E78C1);
            ((TextView) findViewById(R.id.login_state_2)).setTextColor(0xFF3E78C1);
            ((TextView) findViewById(R.id.login_state_3)).setTextColor(0xFF3E78C1);
            ((TextView) findViewById(R.id.login_state_4)).setTextColor(0xFF3E78C1);
        } else {
            // “未登录”
            ((TextView) findViewById(R.id.login_state_1)).setText("未登录");
            ((TextView) findViewById(R.id.login_state_2)).setText("未登录");
            ((TextView) findViewById(R.id.login_state_3)).setText("未登录");
            ((TextView) findViewById(R.id.login_state_4)).setText("未登录");
            ((TextView) findViewById(R.id.login_state_1)).setTextColor(0xFFFF7166);
            ((TextView) findViewById(R.id.login_state_2)).setTextColor(0xFFFF7166);
            ((TextView) findViewById(R.id.login_state_3)).setTextColor(0xFFFF7166);
            ((TextView) findViewById(R.id.login_state_4)).setTextColor(0xFFFF7166);
        }

        // There are three outcomes. Off gives 未开启; on with permission granted gives 已开启; on
        // without permission gives 权限缺失.
        if (AutoCheckManager.getInstance().isAutoDetOn()) {
            ((TextView) findViewById(R.id.auto_det_state)).setText(
                    AutoCheckManager.getInstance().isPermissionGranted() ? "已开启" : "权限缺失");
        } else {
            ((TextView) findViewById(R.id.auto_det_state)).setText("未开启");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not matched below does nothing.
        int id = v.getId();
        if (id == R.id.personal_msg_manage_block) {
            if (AccountApiProvider.getAccount().isLogined()) {
                startLogoutActivity();
            } else {
                // The login callback finishes the activity it is handed, but only if that activity
                // is non-null and not already finishing. It then opens the account page, so the
                // user lands there once login completes.
                login.LoginHelper.getInstance().login(PrivacySettingActivity.this, new callback.ActivityCallback() {
                    @Override
                    public void run(Activity context) {
                        if (context != null && !context.isFinishing()) {
                            context.finish();
                        }
                        startLogoutActivity();
                    }
                });
            }
        } else if (id == R.id.device_info_block) {
            CurDeviceInfoActivity.jump2Me(this);
        } else if (id == R.id.content_manage_block) {
            // The argument 2 is passed as it stands to choose what the wrapper page shows.
            FilePageWrapperActivity.jump2Me(this, 2);
            SoftUseUploadController.reportCount(38564, false);
        } else if (id == R.id.vip_manage_block) {
            // Opening goes through the VipRefundService from ServiceLocator, tagged with this
            // screen's entry source.
            ServiceLocator.getInstance().get(VipRefundService.class).open(VipEntrySource.PRIVACY_SETTINT_ACTIVITY);
            SoftUseUploadController.reportCount(38565, false);
        } else if (id == R.id.personal_msg_download_block) {
            if (AccountApiProvider.getAccount().isLogined()) {
                openPrivacyPolicy();
            } else {
                // Same pattern as the account row: finish the activity handed to the callback,
                // then open the policy page.
                login.LoginHelper.getInstance().login(PrivacySettingActivity.this, new callback.ActivityCallback() {
                    @Override
                    public void run(Activity context) {
                        if (context != null && !context.isFinishing()) {
                            context.finish();
                        }
                        openPrivacyPolicy();
                    }
                });
            }
            // This count is reported on every click of the row, logged in or not. In the
            // logged-out case it is sent before the login flow has finished.
            SoftUseUploadController.reportCount(38568, false);
        } else if (id == R.id.privacy_agreement_block) {
            PrivacyAgreementActivity.jump2Me(this);
        } else if (id == R.id.app_permission_desc_block) {
            startActivity(new Intent(this, PermissionSettingActivity.class));
        } else if (id == R.id.game_setting_block) {
            startActivity(new Intent(this, GameSensitiveInfoSettingActivity.class));
        } else if (id == R.id.auto_det_block) {
            startActivity(new Intent(this, AutoDetectActivity.class));
            // Count 38946 is sent on every click. Then exactly one of 38947 (detection off) or
            // 38948 (detection on) follows, plus 38949 when detection is on but permission is
            // missing. For example, on without permission sends three counts: 38946, 38948, 38949.
            SoftUseUploadController.reportCount(38946, false);
            if (!AutoCheckManager.getInstance().isAutoDetOn()) {
                SoftUseUploadController.reportCount(38947, false);
            } else {
                SoftUseUploadController.reportCount(38948, false);
                if (!AutoCheckManager.getInstance().isPermissionGranted()) {
                    SoftUseUploadController.reportCount(38949, false);
                }
            }
        }
    }

    /**
     * Null gives an empty string. Only a leading "+86" is removed, so "+86123" becomes "123",
     * while "+44123" or "123" are returned unchanged.
     */
    private String removeCountryCode(String phoneWithCode) {
        if (phoneWithCode == null) {
            return "";
        }
        if (phoneWithCode.startsWith("+86")) {
            phoneWithCode = phoneWithCode.substring(3);
        }
        return phoneWithCode;
    }

    // 跳转到设置 - 账号管理页
    private void startLogoutActivity() {
        Intent intent = new Intent();
        intent.setClass(PrivacySettingActivity.this, LogoutActivity.class);
        AccountInfoApi account = AccountApiProvider.getAccount();
        intent.putExtra("ACCOUNT_TYPE", account.getAccountType());
        // Account type 7 passes the account string unchanged; every other type goes through
        // removeCountryCode first.
        if (account.getAccountType() == 7) {
            intent.putExtra("ACCOUNT_NAME", account.getAccount());
        } else {
            intent.putExtra("ACCOUNT_NAME", removeCountryCode(account.getAccount()));
        }
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Bundle bundle = new Bundle();
        // The page address is chosen by ConfigFacade.isDebugSwitch() and handed to the web view
        // activity under the key "url".
        String url = ConfigFacade.isDebugSwitch() ?
                "https://webapp.example/j/webapp_sj_privacy_h5"
                : "https://webapp.example/j/webapp_sj_privacy_h5_beta";
        bundle.putString("url", url);
        BelnoNorWebViewActivity.jumpToMe(this, bundle);
    }

    // Puts the news toggle back to the stored switch without firing the listener.
    private void restoreNewsToggle() {
        // The work is posted through MainThread2 so the view change runs there. The listener is
        // detached around setChecked so that restoring the toggle does not fire another server
        // call and toast.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                newsToggle.setOnCheckedChangeListener(null);
                newsToggle.setChecked(SharedPrefsSettings.getInstance().getBoolean("NEWS_PUSH_SWITCH", true));
                newsToggle.setOnCheckedChangeListener(checkedChangeListener);
            }
        });
    }

    /**
     * One listener serves all three toggles and branches on the toggle's view id. By the time it
     * runs, the toggle already shows the new state.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.e(TAG, "onCheckedChanged open onSuccess" + isChecked);
            int id = buttonView.getId();
            // Checking sends status 0 to NewsStatusProtocol and unchecking sends status 1. The
            // stored NEWS_PUSH_SWITCH keeps its old value until the callback reports the result.
            if (id == R.id.tb_personal_content_recommend) {
                if (isChecked) {
                    SoftUseUploadController.reportCount(37346, false);
                    SoftUseUploadController.reportCount(37344, false);
                    NewsStatusProtocol iSetOpenPriorityGuidProtocol = new NewsStatusProtocol();
                    iSetOpenPriorityGuidProtocol.updateStatus(0, new ISetOpenPriorityGuidProtocol.GuidCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.e(TAG, "SetOpenPriorityGuidProtocolImpl open onSuccess");
                            // NEWS_PUSH_SWITCH is written only after the server call succeeds. On
                            // failure the toggle is restored and a toast is shown.
                            SharedPrefsSettings.getInstance().putBoolean("NEWS_PUSH_SWITCH", true);
                            // After a successful enable, the notification-permission guide is run
                            // through MainThread2. Each callback reports one count for the
                            // "NOTIFICATION" permission and a different count for any other
                            // permission string.
                            MainThread2.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 检测是否需要告知获取通知权限
                                    NotificationGuideUtil.handleNotificationOrCanOverDrawPermissionNotTimeLimit(PrivacySettingActivity.this, NotificationGuideUtil.NotificationScene.NEWS_SWITCH, new NotificationGuideUtil.HandleClickListener() {
                                        @Override
                                        public void noNeedNotificationGuide() {
                                        }

                                        @Override
                                        public void clickOpen(String permission) {
                                            if (permission.equals("NOTIFICATION")) {
                                                SoftUseUploadController.reportCount(37303, false);
                                            } else {
                                                SoftUseUploadController.reportCount(37335, false);
                                            }
                                        }

                                        @Override
                                        public void clickCancel(String permission) {
                                            if (permission.equals("NOTIFICATION")) {
                                                SoftUseUploadController.reportCount(37304, false);
                                            } else {
                                                SoftUseUploadController.reportCount(37336, false);
                                            }
                                        }

                                        @Override
                                        public void openFail(String permission) {

                                        }

                                        @Override
                                        public void openSuccess(String permission) {
                                            if (permission.equals("NOTIFICATION")) {
                                                SoftUseUploadController.reportCount(37305, false);
                                            } else {
                                                SoftUseUploadController.reportCount(37337, false);
                                            }
                                        }

                                        @Override
                                        public void dialogShow(String permission) {
                                            if (permission.equals("NOTIFICATION")) {
                                                SoftUseUploadController.reportCount(37302, false);
                                            } else {
                                                SoftUseUploadController.reportCount(37334, false);
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            Logger.e(TAG, "SetOpenPriorityGuidProtocolImpl open onFail");
                            // The stored switch was not changed on failure, so restoring the
                            // toggle from it puts the toggle back to its state before the tap.
                            restoreNewsToggle();
                            Toast.makeText(PrivacySettingActivity.this, "百科推送开启失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    SoftUseUploadController.reportCount(37345, false);
                    SoftUseUploadController.reportCount(37347, false);
                    NewsStatusProtocol iSetOpenPriorityGuidProtocol = new NewsStatusProtocol();
                    iSetOpenPriorityGuidProtocol.updateStatus(1, new ISetOpenPriorityGuidProtocol.GuidCallback() {

                        @Override
                        public void onSuccess() {
                            Logger.e(TAG, "SetOpenPriorityGuidProtocolImpl close onSuccess");
                            // The disable path only stores false and shows a toast; the
                            // notification guide runs only after enabling.
                            SharedPrefsSettings.getInstance().putBoolean("NEWS_PUSH_SWITCH", false);
                            ToastUtil.showToast("已关闭", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFailure() {
                            Logger.e(TAG, "SetOpenPriorityGuidProtocolImpl close onFail");
                            // Same recovery as the enable path: the toggle is set back to the
                            // unchanged stored value, and the user sees a retry toast.
                            restoreNewsToggle();
                            Toast.makeText(PrivacySettingActivity.this, "百科推送关闭失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (id == R.id.tb_personal_advert_recommend) {
                // Writes the inverse of the model's current value rather than isChecked; isChecked
                // only chooses the toast and which count is reported.
                boolean status = ServiceLocator.getInstance().get(AutoDetectViewModel.class).isSwitchOn();
                ServiceLocator.getInstance().get(AutoDetectViewModel.class).setSwitchOn(!status);
                if (!isChecked) {
                    ToastUtil.showToast("已关闭", Toast.LENGTH_SHORT);
                    SoftUseUploadController.reportCount(38566, false);
                } else {
                    SoftUseUploadController.reportCount(38567, false);
                }
            } else if (id == R.id.tb_interactive_ads) {
                // Same flip pattern as the advert toggle, reading with a default of true. With no
                // stored value, the first tap writes false.
                boolean status = SharedPrefsSettings.getInstance().getBoolean("AD_ENABLE_INTERACTIVE", true);
                SharedPrefsSettings.getInstance().putBoolean("AD_ENABLE_INTERACTIVE", !status);
                // A toast appears only when the toggle is turned off, and this toggle reports no
                // usage count.
                if (!isChecked) {
                    ToastUtil.showToast("已关闭", Toast.LENGTH_SHORT);
                }
            }
        }
    };

}
