/*
 * Runs the settings screen: account row, security protect entry, three on/off switches, language,
 * help and about links. initData loads the config store, account info and security controller.
 * initViews then finds the views, wires the listeners, and copies stored values into the switches
 * through initSettingValues. The account row's tag holds a Boolean, true meaning not logged in,
 * which updateAccountView writes and handleAccountClick reads to choose between login and logout.
 * The reminder and sound switches persist through checkedChangeListener, while the soft-record
 * switch persists in its own click and dialog handlers. The security row shows a waiting dialog
 * and queries the bind state; SettingHandler receives the reply, closes the dialog and opens the
 * protect screen.
 */
package com.tencent.qqpim.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qqpim.R;
import com.tencent.qqpim.common.update.UpdateStatus;
import com.tencent.qqpim.qqyunlogin.ui.BeginScanActivity;
import com.tencent.qqpim.reminder.DataChangeChecker;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.config.store.ConfigStore;
import com.tencent.qqpim.sdk.interfaces.IConfigDao;
import com.tencent.qqpim.sdk.interfaces.ISecurityProtectController;
import com.tencent.qqpim.sdk.stats.report.StatsReporter;
import com.tencent.qqpim.sdk.utils.env.BuildFeatures;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.security.SecurityProtectController;
import com.tencent.qqpim.ui.account.LoginIntentFactory;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.qqpim.ui.utils.NetworkSettingUtil;
import com.tencent.qqpim.ui.utils.SoftRecordUtil;
import com.tencent.qqpim.ui.utils.SyncLogUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设置页面
 */
public class SettingActivity extends PimBaseActivity {

    /**
     * 账号文本控件
     */
    private TextView accountTextView = null;

    /**
     * 账号标签文本控件
     */
    private TextView accountTextViewLeft = null;

    /**
     * 账号栏
     */
    private View inputLayout = null;

    /**
     * Entry row for the security protect screen; a click starts the bind-state query.
     */
    private View securityProtectView = null;

    /**
     * Badge shown when UpdateStatus reports a new version; refreshUI updates it on each resume.
     */
    private ImageView updateIcon = null;

    /**
     * 偏好设置
     */
    private IConfigDao preferences = null;

    /**
     * 账号信息
     */
    private IAccountInfo accountInfo = null;

    /**
     * 自动备份提醒
     */
    private ToggleButton timerReminderSwitch = null;

    /**
     * 同步声音
     */
    private ToggleButton soundSwitch = null;

    /**
     * 软键盘记录
     */
    private ToggleButton softRecordSwitch = null;

    /**
     * 最后一次同步时间
     */
    private String lastSyncTime;

    /**
     * 在多个方法里会用到，声明为成员变量
     */
    Dialog dialog;

    /**
     * Bind state passed as HAS_BIND to the protect screen. SettingHandler refreshes it from the
     * controller when that is non-null, or else keeps the last value.
     */
    private boolean hasBind;

    /**
     * 绑定控制器
     */
    private ISecurityProtectController securityProtectController = null;

    /**
     * 异步查询绑定状态
     */
    private SettingHandler handler;

    /**
     * Row that opens BeginScanActivity.
     */
    private RelativeLayout talvaZaLayout;

    @Override
    public void initViews() {
        Logger.i("SettingActivity", "initUI");

        setContentView(R.layout.setting_main_ui);

        // initSettingViews must run before initSettingValues, because the latter calls setChecked
        // on the switch fields found there.
        initSettingViews();

        initTopBar();

        initSettingValues();

        // The handler is created within the same call that wires the click listeners, so it exists
        // before the security row can be tapped.
        handler = new SettingHandler(this);
    }

    @Override
    public void initData() {
        Logger.i("SettingActivity", "initData");

        // updateAccountView, called from initViews, reads accountInfo, so initData must have run
        // before initViews.
        preferences = ConfigStore.getInstance();

        accountInfo = AccountInfoFactory.getAccountInfo();

        // securityProtectController answers queryBindState and hasBind; SettingHandler reads it
        // through the activity field.
        securityProtectController = new SecurityProtectController(this);
    }

    @Override
    public void onUIInitFinished() {
        Logger.i("SettingActivity", "onUIInitFinished");
    }

    private void showWaitingDialog() {
        // The waiting dialog is tagged with SecurityProtectSettingActivity.class, not this class.
        // It cannot be cancelled, so only dismissWaitingDialog closes it.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecurityProtectSettingActivity.class);
        builder.setCancelable(false);
        dialog = builder.create(3);
        dialog.show();
    }

    private void dismissWaitingDialog() {
        // Requires showWaitingDialog to have run first; the dialog field is null until then.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void refreshUI() {
        // On every resume the account text and update icon are read again, so login, logout or an
        // upgrade check done on another screen shows on return.
        updateAccountView();
        if (UpdateStatus.getInstance().hasNewVersion()) {
            updateIcon.setVisibility(View.VISIBLE);
        } else {
            updateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        Logger.i("SettingActivity", "onResume");
        super.onResume();
        refreshUI();
    }

    /**
     * 初始化UI
     */
    private final void initSettingViews() {

        accountTextView = (TextView) findViewById(R.id.account_text_view);
        accountTextViewLeft = (TextView) findViewById(R.id.account_text_view_left);

        updateIcon = (ImageView) findViewById(R.id.new_update);

        inputLayout = findViewById(R.id.RelativeLayout_input);
        inputLayout.setOnClickListener(clickListener);
        // The row starts as not logged in until updateAccountView sets the tag from the account
        // state.
        inputLayout.setTag(true);

        findViewById(R.id.introduce_web_btn).setOnClickListener(clickListener);

        // Needs inputLayout and both account TextViews, so it must follow their lookups above.
        updateAccountView();

        securityProtectView = findViewById(R.id.setting_security_protect);
        securityProtectView.setOnClickListener(clickListener);

        // 软键盘记录开关
        softRecordSwitch = (ToggleButton) findViewById(R.id.tb_soft_record_switch);
        // The tap has already flipped the toggle, so it is flipped back first and
        // handleSoftRecordSwitch decides from the state before the tap. Example: switch on, tap
        // makes it off, setChecked restores on, and the handler then asks for confirmation before
        // turning it off.
        softRecordSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                softRecordSwitch.setChecked(!softRecordSwitch.isChecked());
                handleSoftRecordSwitch();
            }
        });
        // checkedChangeListener has no case for this switch's id, so changes here are persisted
        // only by toggleSoftRecord and the confirm dialog.
        softRecordSwitch.setOnCheckedChangeListener(checkedChangeListener);

        // 自动备份提醒开关
        timerReminderSwitch = (ToggleButton) findViewById(R.id.tb_timer_reminder_switch);
        timerReminderSwitch.setOnCheckedChangeListener(checkedChangeListener);

        // 同步声音开关
        soundSwitch = (ToggleButton) findViewById(R.id.tb_sound_switch);
        soundSwitch.setOnCheckedChangeListener(checkedChangeListener);

        // 云登录
        talvaZaLayout = (RelativeLayout) findViewById(R.id.setting_talvaza);
        talvaZaLayout.setOnClickListener(clickListener);

        findViewById(R.id.sync_about).setOnClickListener(clickListener);

        findViewById(R.id.setting_language_btn).setOnClickListener(clickListener);

        findViewById(R.id.switcher_layout_timer_reminder).setOnClickListener(clickListener);

        findViewById(R.id.switcher_layout_sync_sound).setOnClickListener(clickListener);

        findViewById(R.id.switcher_layout_soft_record).setOnClickListener(clickListener);

        // When hidden, the row and its switch are gone, but initSettingValues still sets the
        // switch from N_B_S.
        if (SoftRecordUtil.isSwitchHidden()) {
            findViewById(R.id.switcher_layout_soft_record).setVisibility(View.GONE);
        } else {
            findViewById(R.id.switcher_layout_soft_record).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置账号显示
     */
    private void updateAccountView() {

        // 未登录
        if (!accountInfo.isLogined()) {
            // The label asks the user to log in and the account text is cleared.
            inputLayout.setTag(true);
            accountTextViewLeft.setText(R.string.str_main_set_account_please);
            accountTextView.setText("");
        } else {
            accountTextViewLeft.setText(R.string.setting_account);
            switch (accountInfo.getAccountType()) {
                // Types 1 and 6 show the account as stored, type 2 with the +86 prefix removed.
                // Any other logged-in type sets only the label and keeps the previous tag and
                // text. loadLastSyncTime fills lastSyncTime, which the logout intent carries.
                case 1:
                case 6: {
                    inputLayout.setTag(false);
                    accountTextView.setText(accountInfo.getAccount());
                    loadLastSyncTime();
                    break;
                }

                case 2: {
                    inputLayout.setTag(false);
                    accountTextView.setText(trimPhonePrefix(accountInfo.getAccount()));
                    loadLastSyncTime();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * 去掉号码的 +86 前缀，null 时返回空串
     */
    private final String trimPhonePrefix(final String str) {
        // Null gives "", "+86123" gives "123", and "86123" is returned unchanged because only the
        // leading "+86" is removed.
        String retStr = str;
        if (null == str) {
            retStr = "";
        } else if (str.startsWith("+86")) {
            retStr = str.substring(3);
        }
        return retStr;
    }

    /**
     * 生成顶部栏
     */
    private final void initTopBar() {
        AndroidLTopbar mLTopBar = (AndroidLTopbar) findViewById(R.id.setting_main_ui_top_bar);
        mLTopBar.setTitleText(R.string.mainui_popup_acc_and_setting);

        // The top-bar back arrow goes to MoreDataSyncActivity, the same as the back key.
        mLTopBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                backToMore();
            }
        }, R.drawable.topbar_back_def);
    }

    /**
     * 取上次同步时间
     */
    private void loadLastSyncTime() {

        // lastSyncTime is have_not_synclog when the sync log is empty or the stored L_C_S_T time
        // is the 0 default. Otherwise the stored millisecond time is formatted with the pattern
        // from setting_sync_time_format.
        if (!SyncLogUtil.isSyncLogEmpty()) {
            // 上次同步记录的时间
            long lastSyncLog = ConfigStore.getInstance().getLong("L_C_S_T", 0L);
            long noSyncLog = 0L;

            if (noSyncLog != lastSyncLog) {

                lastSyncTime = new SimpleDateFormat(getString(R.string.setting_sync_time_format))
                        .format(new Date(lastSyncLog));
            } else {
                lastSyncTime = getString(R.string.have_not_synclog);
            }
        } else {
            lastSyncTime = getString(R.string.have_not_synclog);
        }
    }

    /**
     * 软键盘记录开关点击处理
     */
    private void handleSoftRecordSwitch() {
        if (softRecordSwitch != null) {
            // Checked means the switch is on. Turning it off needs confirmation in a dialog, while
            // turning it on happens at once.
            if (softRecordSwitch.isChecked()) {
                showCloseSoftRecordDialog();
            } else {
                toggleSoftRecord();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 with RESULT_OK closes this screen as well; any other result is ignored.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 点击账号栏响应函数
     */
    private final void handleAccountClick() {
        // The tag is set to a Boolean in initSettingViews and updateAccountView; true opens login,
        // false opens LogoutActivity.
        if ((Boolean) inputLayout.getTag()) {
            // 未登录状态
            startActivity(LoginIntentFactory.createLoginIntent(this));
        } else {
            // 登录状态
            Intent logoutIntent = new Intent();
            logoutIntent.setClass(SettingActivity.this, LogoutActivity.class);
            // The logout screen gets the account type, the name without its +86 prefix, and the
            // formatted last sync time from loadLastSyncTime.
            logoutIntent.putExtra("ACCOUNT_TYPE", accountInfo.getAccountType());
            logoutIntent.putExtra("ACCOUNT_NAME", trimPhonePrefix(accountInfo.getAccount()));
            logoutIntent.putExtra("LAST_SYNC_TIME", lastSyncTime);
            startActivity(logoutIntent);
        }
    }

    /**
     * 监听器
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            Intent intent;
            switch (v.getId()) {

                case R.id.RelativeLayout_input:
                    StatsReporter.report(30102);
                    handleAccountClick();
                    break;

                case R.id.setting_talvaza:
                    intent = new Intent();
                    intent.setClass(SettingActivity.this, BeginScanActivity.class);
                    startActivity(intent);
                    break;

                // 保险箱
                case R.id.setting_security_protect:

                    StatsReporter.report(30113);

                    // Online, the waiting dialog stays up until SettingHandler receives the
                    // bind-state reply. Offline, a warning dialog offers a button that opens the
                    // system network settings.
                    if (NetworkUtil.isNetworkAvailable()) {
                        showWaitingDialog();
                        securityProtectController.queryBindState(handler);


                    } else {
                        // 提示用户去联网
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(SettingActivity.this,
                                SettingActivity.class);
                        builder.setMessageRes(R.string.str_login_error_network_fail).setTitle(
                                R.string.str_warmtip_title).setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButtonRes(R.string.str_view_net_setting,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int which) {
                                                NetworkSettingUtil
                                                        .openNetworkSetting(SettingActivity.this);
                                            }
                                        });
                        builder.create(1).show();
                    }
                    break;

                // 软键盘记录开关
                case R.id.switcher_layout_soft_record:
                    handleSoftRecordSwitch();
                    break;

                // 定时备份开关
                case R.id.switcher_layout_timer_reminder:
                    // Flipping the widget fires checkedChangeListener, which stores the new value,
                    // so a row tap and a tap on the switch end the same way.
                    if (timerReminderSwitch != null) {
                        timerReminderSwitch.setChecked(!timerReminderSwitch.isChecked());
                    }
                    break;

                // 同步过程中声音开关
                case R.id.switcher_layout_sync_sound:
                    if (soundSwitch != null) {
                        soundSwitch.setChecked(!soundSwitch.isChecked());
                    }
                    break;

                // 语言选择
                case R.id.setting_language_btn:
                    // Settings is closed after opening the language screen.
                    intent = new Intent();
                    intent.setClass(SettingActivity.this, LanguageSettingActivity.class);
                    startActivity(intent);
                    //关闭本身
                    finish();
                    break;



                // 功能介绍
                case R.id.introduce_web_btn:
                    StatsReporter.report(30115);

                    // A build feature flag chooses between the FAQ and QA screens.
                    if (BuildFeatures.isFaqEnabled()) {
                        intent = new Intent();
                        intent.setClass(SettingActivity.this, FAQActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClass(SettingActivity.this, QAActivity.class);
                        startActivity(intent);

                    }

                    break;

                case R.id.sync_about:
                    intent = new Intent();
                    intent.setClass(SettingActivity.this, SettingAboutActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            switch (buttonView.getId()) {
                // 自动备份提醒开关
                case R.id.tb_timer_reminder_switch:
                    // Turning the reminder on stores true and starts DataChangeChecker; turning it
                    // off only stores false.
                    ConfigStore.getInstance().setBoolean("DATA_CHANGE_CHECK_SWITCH", isChecked);
                    if (isChecked) {
                        DataChangeChecker.getInstance().startCheck();
                    }
                    break;

                // 同步声音开关
                case R.id.tb_sound_switch:
                    ConfigStore.getInstance().setBoolean("SYNC_SOUND_SWITCH", isChecked);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 显示关闭软键盘记录弹出框
     */
    private void showCloseSoftRecordDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SettingActivity.class);

        builder.setTitleRes(R.string.str_soft_record_close_confirm)
                .setMessageText(getString(R.string.str_soft_record_close_tip))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // OK flips the switch from on to off and stores the new state in N_B_S;
                        // Cancel leaves both unchanged.
                        softRecordSwitch.toggle();
                        boolean nbsBool = softRecordSwitch.isChecked();
                        ConfigStore.getInstance().setBoolean("N_B_S", nbsBool);
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                    }
                });

        builder.create(2).show();
    }

    /**
     * 打开软键盘记录
     */
    private void toggleSoftRecord() {
        // Flips the switch and stores its new state. It is reached only when the switch is off, so
        // the result is on.
        softRecordSwitch.toggle();
        boolean nbsBool = softRecordSwitch.isChecked();
        ConfigStore.getInstance().setBoolean("N_B_S", nbsBool);
    }

    /**
     * 生成设置窗口初始化数据
     */
    private void initSettingValues() {

        // 语言设置
        IConfigDao store = ConfigStore.getInstance();
        String[] langs = getResources().getStringArray(R.array.language);
        // -1 is the default when no language is stored. Any index outside the array leaves the
        // layout's own text. Example: with three entries, a stored 2 shows langs[2], and a stored
        // 3 shows nothing new.
        int lang = store.getInt("LGA_S_4_3", -1);

        if (lang >= 0 && lang < langs.length) {
            TextView lanSelCtl = (TextView) findViewById(R.id.setting_language);
            lanSelCtl.setText(langs[lang]);
        }
        //自动备份提醒
        boolean autobackup = store.getBoolean("DATA_CHANGE_CHECK_SWITCH",
                true);
        // The listeners are attached in initSettingViews, before these values are set. A stored true
        // turns on a switch that starts unchecked, which fires checkedChangeListener: the value is
        // written back and, for the reminder, startCheck is called on every creation. A stored
        // false changes nothing, so it fires nothing.
        timerReminderSwitch.setChecked(autobackup);
        //同步声音
        boolean syncsound = store.getBoolean("SYNC_SOUND_SWITCH",
                false);
        // Sound defaults to off and soft record to on. Setting the soft-record switch fires
        // checkedChangeListener, but its default case ignores that id.
        soundSwitch.setChecked(syncsound);
        //软键盘记录
        boolean nbsbool = store.getBoolean("N_B_S", true);
        softRecordSwitch.setChecked(nbsbool);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // 按返回键跳到更多界面
        boolean ret = true;
        // The back key goes through backToMore, like the top-bar arrow; any other key gets the
        // base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMore();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 跳转到更多界面并关闭本页
     */
    private void backToMore() {
        Logger.e("SettingActivity", "我靠，跳转到更多界面了");
        // Opens MoreDataSyncActivity and then finishes this screen.
        Intent intent = new Intent(this, MoreDataSyncActivity.class);
        startActivity(intent);
        finish();
    }



    /**
     * 消息处理
     */
    private static class SettingHandler extends Handler {
        /**
         * A weak reference, so a reply still pending after the screen is gone finds a null
         * activity and does nothing.
         */
        private final WeakReference<SettingActivity> activityRef;

        public SettingHandler(final SettingActivity activity) {
            this.activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            SettingActivity activity = activityRef.get();
            Intent intent;

            switch (msg.what) {

                // All three reply codes are handled alike: update hasBind, close the waiting
                // dialog and open the protect screen with it.
                case 36877:
                case 36878:

                case 36886:

                    if (activity == null) {
                        break;
                    }
                    if (activity.securityProtectController != null) {
                        activity.hasBind = activity.securityProtectController.hasBind();
                    }
                    activity.dismissWaitingDialog();
                    intent = new Intent();
                    intent.setClass(activity, SecurityProtectSettingActivity.class);
                    intent.putExtra(
                            "HAS_BIND",
                            activity.hasBind);
                    activity.startActivity(intent);

                    break;

                default:
                    break;
            }
        }
    }

}
