/*
 * Lets the user choose between backing up to the SD card and restoring from it. initData checks
 * whether the backup platform is ready and counts stored backups. initViews builds the top bar,
 * the buttons and the count label, and onUIInitFinished either enables both buttons or shows the
 * tip. Every onResume recounts the backups and refreshes the label, while a pool task fills sdInfo
 * and localSyncData, which the backup button later forwards as extras. sdAvailable,
 * historyVersionNum and the two snapshot fields are shared across these callbacks.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupSummary;
import com.tencent.belnonor.sdk.apps.localprocessor.BackupTaskUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.SmsNotification;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StorageInfo;

/**
 * 本地SD卡备份与恢复方式选择页面
 *
 */
public class LocalSyncTypeSelect extends PimBaseActivity {
    /**
     * 备份大图标显示
     */
    private ImageView syncBigIcon;

    /**
     * 备份到SD卡按钮
     */
    private Button backToSdButton = null;

    /**
     * 从SD卡恢复按钮
     */
    private Button recoverFromSdButton = null;

    /**
     * SD卡不可用时提示文字
     */
    private TextView tipsText = null;

    /**
     * SD卡可用标志
     */
    private boolean sdAvailable = false;

    /**
     * SD卡空间信息
     */
    private StorageInfo.SdSpace sdInfo = null;

    /**
     * 本地备份数据
     */
    private BackupSummary localSyncData = null;

    /**
     * 历史版本数量
     */
    private int historyVersionNum = 0;

    /**
     * 读取SD卡状态及历史版本数量
     */
    @Override
    protected void initData() {
        // sdAvailable decides whether the backups are counted below and whether onUIInitFinished
        // enables the buttons or shows tipsText.
        sdAvailable = BackupTaskUtil.isPlatformReady();
        // 获取历史版本数量，最多显示10个
        if(sdAvailable) {
            try {
                if(BackupTaskUtil.listBackups() != null){
                    // Caps the count at 10, so 14 stored backups give 10 and 3 give 3. listBackups
                    // is called separately for the null check, the size test and the value.
                    historyVersionNum = BackupTaskUtil.listBackups().size() < 10 ? BackupTaskUtil.listBackups().size() : 10;
                    Logger.d("LocalSyncTypeSelect", "history version num:" + historyVersionNum);
                }
            } catch (Exception e) {
                // If this fails, historyVersionNum keeps its previous value, which is 0 on first
                // entry.
                Logger.d("LocalSyncTypeSelect", "read history version num error");
            }
        }
    }

    @Override
    protected void initViews(){
        setContentView(R.layout.layout_localsync_type_select);
        onDone();
        syncBigIcon = (ImageView) findViewById(R.id.sdcard_sync_bigicon);
        syncBigIcon.setImageResource(R.drawable.sdcard_logo);
        backToSdButton = (Button) findViewById(R.id.buttonBackToSD);
        recoverFromSdButton = (Button) findViewById(R.id.buttonRecoverFromSd);
        tipsText = (TextView) findViewById(R.id.local_sync_type_select_tips);
        backToSdButton.setOnClickListener(clickListener);
        recoverFromSdButton.setOnClickListener(clickListener);
        // append adds the number after whatever text the layout already holds; onResume later
        // replaces the whole text with the string resource plus the number.
        if (historyVersionNum > 0) {
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).append(String.valueOf(historyVersionNum));
        } else {
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).setText(R.string.str_has_no_history_version);
        }
    }
    
    @Override
    protected void onUIInitFinished(){
        // The buttons are only ever enabled here; when the platform is not ready they keep their
        // layout state and the tip is shown instead.
        if(sdAvailable) {
            backToSdButton.setEnabled(true);
            recoverFromSdButton.setEnabled(true);
        } else {
            tipsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        Logger.i("LocalSyncTypeSelect", "onResume");
        // This runs on a pool thread, so sdInfo and localSyncData may still be null when a button
        // is tapped; the backup branch checks for that and leaves out the matching extra.
        ThreadPoolManager.getInstance().postNormal(new Runnable() {
            @Override
            public void run() {
                sdInfo = BackupTaskUtil.createPlatformSnapshot();
                localSyncData = BackupTaskUtil.buildBackupSummary(false);
            }
        });
        // 需要时展示短信通知
        if(OtherDataSyncActivity.syncInProgress && SmsNotification.notificationPending) {
            String titleStr = getString(R.string.str_sms_notification_text);
            String content = getString(R.string.str_sms_notification_title);
            String alert = getString(R.string.str_sms_notification_text);
            SmsNotification.show(alert, content, titleStr);
        }
        OtherDataSyncActivity.syncInProgress = false;
        // 读取历史版本
        try {
            if(BackupTaskUtil.listBackups() == null){
                historyVersionNum = 0;
            } else {
                // Same cap as in initData: at most 10 is shown, however many backups exist.
                historyVersionNum = BackupTaskUtil.listBackups().size() < 10 ? BackupTaskUtil.listBackups().size() : 10;
            }
            Logger.d("LocalSyncTypeSelect", "history version num:" + historyVersionNum);
        } catch (Exception e) {
            Logger.d("LocalSyncTypeSelect", "read history version num error" + e.toString());
        }

        // 显示历史版本数量
        if (historyVersionNum > 0) {
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).setText(getString(R.string.str_has_history_version_num) + String.valueOf(historyVersionNum));
        } else {
            Logger.d("LocalSyncTypeSelect", "num is 0");
            ((TextView) findViewById(R.id.sdcard_local_history_version_num)).setText(getString(R.string.str_has_no_history_version));
        }
        super.onResume();
    }

    /**
     * Sets the title and a back image that finishes the page; it is called right after
     * setContentView because findViewById needs the layout in place.
     */
    private final void onDone() {
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById(R.id.localsync_type_select);
        androidLTopbar.setTitleText(R.string.str_local_sd_sync);
        androidLTopbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.topbar_back_def );
    }

    /**
     * This is created with the instance, so it already exists when initViews attaches it to both
     * buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonBackToSD: {
                    // 备份数据到SD卡
                    try {
                        Intent backupIntent = new Intent();
                        Bundle b = new Bundle();
                        // Type 0 is written only in this branch; the restore branch opens a
                        // different activity and passes no extras.
                        b.putInt("LOCAL_SYNC_TYPE", 0);
                        if (sdInfo != null) {
                            b.putLong("INTENT_EXTRA_LOCAL_SYNC_SD_AVAILABLE_SIZE", sdInfo.availableSize);
                        }
                        if (localSyncData != null) {
                            b.putSerializable("INTENT_EXTRA_LOCAL_SYNC_LOCAL_DATA", localSyncData);
                        }
                        backupIntent.putExtras(b);
                        backupIntent.setClass(LocalSyncTypeSelect.this, LocalSyncActivity.class);
                        startActivity(backupIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.buttonRecoverFromSd: {
                    // 从SD卡恢复数据
                    OtherDataSyncActivity.syncInProgress = true;
                    Intent intent = new Intent();
                    intent.setClass(LocalSyncTypeSelect.this, HistoryVersionActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

}
