/*
 * About screen that shows the app version with channel and build flags, and links to the license
 * page and the feedback email. It also has a hidden tap sequence on the logo that opens
 * DebugActivity when debugging is allowed. Clicks go through one shared listener that dispatches
 * by view id. A handler drives a contact-photo restore: message 1 shows a non-cancelable dialog
 * and runs the restore on the thread pool, and the worker sends message 2 when it ends to close
 * that dialog.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.mergecontact.image.ContactImageUtil;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.SyncConfig;
import com.tencent.qqpim.sdk.model.FeatureFlags;
import app.util.AppInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.util.FeedbackUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

public class AboutActivity extends Activity {

    private AndroidLTopbar topBar;

    /**
     * 图标点击次数
     */
    private int clickCount = 0;

    /**
     * 最后点击图标的时间
     */
    private long lastClickTime = 0L;

    /**
     * 恢复图片对话框
     */
    private Dialog restoreDialog = null;
    /**
     * 监听器
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.about_lic:
                    openLicense();
                    break;
                case R.id.about_mail:
                    openMail();
                    break;
                case R.id.about_logo:
                    onLogoClicked();
                    break;
                default:
                    break;
            }
        }

        private void openMail() {
            FeedbackUtil.sendFeedbackEmail(AboutActivity.this);
        }

        // Opens the bundled license page in WebUI, choosing the English asset when the platform
        // language is English.
        private void openLicense() {
            Intent intent = new Intent();
            intent.setClass(AboutActivity.this, WebUI.class);
            if (PlatformInfo.isEnglish()) {
                intent.putExtra("url", "file:///android_asset/lic_en.html");
            } else {
                intent.putExtra("url", "file:///android_asset/lic.html");
            }
            startActivity(intent);
        }

    };

    /**
     * 消息处理器
     */
    private final Handler handler = new Handler() {

        // Bound to the thread that built the activity, so the dialog work here runs on the UI
        // thread even when message 2 comes from the pool worker.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 显示恢复对话框并执行联系人头像恢复
                    showRestoreDialog();
                    runRestore();
                    break;
                case 2:
                    Logger.i("AboutActivity", "restoreLocalImage() end");
                    dismissRestoreDialog();
                    break;
                default:
                    break;
            }
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        initTopBar();


        // 显示版本号、渠道号
        try {
            String channel = AppInfo.getChannel();
            String verstr = AppInfo.getVersionName(this);
            if (verstr != null) {
                // Example: version name 1.0 gives "v1.0 " followed by the platform label and
                // channel; each flag that is set then appends its marker in the fixed order (T),
                // (LF), (LC), (C).
                StringBuilder sb = new StringBuilder("v" + verstr + " " + getString(R.string.str_about_title_platform) + channel);
                if (PreferenceStore.getInstance().hasTFlag()) {
                    sb.append("(T)");
                }
                if (PreferenceStore.getInstance().hasLfFlag()) {
                    sb.append("(LF)");
                }
                if (PreferenceStore.getInstance().hasLcFlag()) {
                    sb.append("(LC)");
                }
                if (FeatureFlags.getContactsEnabled()) {
                    sb.append("(C)");
                }
                TextView versionText = (TextView) findViewById(R.id.about_build);
                versionText.setText(sb.toString());
            }
        } catch (Exception e) {
            Logger.e("AboutActivity",
                    "onCreate():" + e.getMessage());
        }

        // useful link
        findViewById(R.id.about_lic).setOnClickListener(clickListener);
        findViewById(R.id.about_mail).setOnClickListener(clickListener);

        findViewById(R.id.about_logo).setOnClickListener(clickListener);
    }

    /**
     * 初始化标题栏
     */
    private final void initTopBar() {
        topBar = (AndroidLTopbar) findViewById(R.id.about_top_bar);
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        }, R.drawable.topbar_back_def);
        topBar.setTitleText(R.string.setting_about);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tap sequence: a first tap at any time, taps two and three each within 300 ms of the previous
     * one, tap four more than 1000 ms after tap three, then taps five and six each within 300 ms;
     * the sixth opens DebugActivity. A tap that breaks the timing resets the count to 1, so that
     * tap becomes the first of a new attempt. After a successful sixth tap the count stays at 6,
     * so the next tap reaches the default branch and starts over.
     */
    private void onLogoClicked() {

        // 按特定节奏连续点击图标打开调试页面
        if (SyncConfig.ignoredFlag && PlatformInfo.isDebugAllowed()) {
            clickCount++;
            switch (clickCount) {
                case 1:
                    break;
                case 2: // 第二、三次点击与上次点击间隔不应超过0.3s
                case 3: //
                    if (System.currentTimeMillis() - lastClickTime > 300) {
                        clickCount = 1;
                        lastClickTime = 0L;
                    }
                    break;
                case 4: // 第四次点击与上次点击间隔应超过1s
                    if (System.currentTimeMillis() - lastClickTime <= 1000) {
                        clickCount = 1;
                        lastClickTime = 0L;
                    }
                    break;
                case 5: // 第五次点击与上次点击间隔不应超过0.3s
                    if (System.currentTimeMillis() - lastClickTime > 300) {
                        clickCount = 1;
                        lastClickTime = 0L;
                    }
                    break;
                case 6: // 第六次点击与上次点击间隔不超过0.3s时打开调试页面
                    if (System.currentTimeMillis() - lastClickTime > 300) {
                        clickCount = 1;
                        lastClickTime = 0L;
                    } else {
                        startActivity(new Intent(getApplicationContext(), DebugActivity.class));
                    }
                    break;
                // 步骤不对，归1
                default:
                    clickCount = 1;
                    lastClickTime = 0L;
                    break;
            }
            // Stamped after every counted tap, including resets, so each interval is measured from
            // the tap just before it.
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * 启动线程进行联系人头像恢复
     */
    private void runRestore() {
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().setHighPriority(false);
        // The restore saves the contacts batch and uploads the merge info on a pool thread, then
        // sends message 2 so the handler closes the dialog on the UI thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactImageUtil.saveContactsBatch(null);
                ContactImageUtil.uploadMergeInfo();
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void showRestoreDialog() {
        // A new dialog is built only when none is showing, so a repeated message 1 does not stack
        // dialogs.
        if (null == restoreDialog || !restoreDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, AboutActivity.class);
            builder.setMessageRes(R.string.about_restoreing).setCancelable(false);
            restoreDialog = builder.create(3);
            restoreDialog.show();
        }
    }

    /**
     * Dismiss Dialog
     */
    private void dismissRestoreDialog() {
        // Message 2 can arrive after the user has left the screen, so the dialog is dismissed only
        // while it is showing and the activity is not finishing.
        if (restoreDialog != null && restoreDialog.isShowing() && !isFinishing()) {
            restoreDialog.dismiss();
        }
    }

}
