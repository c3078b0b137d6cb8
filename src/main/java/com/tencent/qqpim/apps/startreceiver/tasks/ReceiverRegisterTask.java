/*
 * Registers four broadcast receivers at runtime against the application context, and only on
 * Android O and later; on older versions run does nothing. run calls four private helpers in a
 * fixed order, and each one builds a fresh receiver and IntentFilter and then registers them. Each
 * helper catches and logs its own exceptions, so one failed registration does not stop the helpers
 * after it. The last helper registers one receiver instance under two filters, because the package
 * actions need a data scheme. No reference to any registered receiver is kept, so nothing here
 * unregisters them.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Telephony;

import com.tencent.belnonor.apps.obterel.install.BelnoNorSecureInstallCallbackReceiver;
import com.tencent.belnonor.apps.obterel.install.YYBInstallCallbackReceiver;
import com.tencent.belnonor.apps.obterel.install.receiver.DownloadManagerReceiver;
import com.tencent.qqpim.apps.startreceiver.BelnoNorAllStartUpReceiver;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

public class ReceiverRegisterTask extends BgTaskBase {

    private static final String TAG = ReceiverRegisterTask.class.getSimpleName();

    public ReceiverRegisterTask(int taskId, Object param) {
        super(taskId, param);
    }

    /**
     * Answers false to the base class's discard query, so this task is not marked as droppable
     * when another task is waiting to run.
     */
    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    /**
     * Both download actions go into one IntentFilter, so either broadcast reaches the same
     * DownloadManagerReceiver.
     */
    public static final String DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String DOWNLOAD_NOTIFICATION_CLICKED = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";

    /**
     * Custom action string on which YYBInstallCallbackReceiver is registered; the next constant
     * plays the same role for BelnoNorSecureInstallCallbackReceiver.
     */
    public static final String YYB_INSTALL_CALLBACK = "com.tencent.android.qqdownloader.externalinstall";

    public static final String BELNONOR_SECURE_INSTALL_CALLBACK = "com.tencent.qqpimsecure.externalinstall";

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        // Below O the whole method is a no-op. From O on, these receivers exist only as runtime
        // registrations on the application context, so they last as long as that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            downloadManagerReceiverRegister();
            YYBInstallCallbackReceiverRegister();
            BelnoNorSecureInstallCallbackReceiverRegister();
            BelnoNorAllStartUpReceiverRegister();
        }
    }

    private void downloadManagerReceiverRegister() {
        try {
            DownloadManagerReceiver downloadManagerReceiver = new DownloadManagerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DOWNLOAD_COMPLETE);
            intentFilter.addAction(DOWNLOAD_NOTIFICATION_CLICKED);
            // If registerReceiver throws, the catch logs the message and the method returns
            // without retrying, so this receiver stays unregistered.
            AppContext.context.registerReceiver(downloadManagerReceiver, intentFilter);
        } catch (Exception e) {
            FileLog.logError(TAG, "REGISTER FAILED !");
            FileLog.logError(TAG, e.getMessage());
        }
    }

    private void YYBInstallCallbackReceiverRegister() {
        try {
            YYBInstallCallbackReceiver yybInstallCallbackReceiver = new YYBInstallCallbackReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(YYB_INSTALL_CALLBACK);
            AppContext.context.registerReceiver(yybInstallCallbackReceiver, intentFilter);
        } catch (Exception e) {
            FileLog.logError(TAG, "REGISTER FAILED !");
            FileLog.logError(TAG, e.getMessage());
        }
    }

    private void BelnoNorSecureInstallCallbackReceiverRegister() {
        try {
            BelnoNorSecureInstallCallbackReceiver belnoNorSecureInstallCallbackReceiver = new BelnoNorSecureInstallCallbackReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BELNONOR_SECURE_INSTALL_CALLBACK);
            AppContext.context.registerReceiver(belnoNorSecureInstallCallbackReceiver, intentFilter);
        } catch (Exception e) {
            FileLog.logError(TAG, "REGISTER FAILED !");
            FileLog.logError(TAG, e.getMessage());
        }
    }

    private void BelnoNorAllStartUpReceiverRegister() {
        try {
            // One receiver instance serves both filters registered below, so its onReceive gets
            // screen, boot, network, power, Bluetooth, SMS, time, audio and package broadcasts
            // alike.
            BelnoNorAllStartUpReceiver belnoNorAllStartUpReceiver = new BelnoNorAllStartUpReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // Literal action strings are used where no SDK constant is referenced; IntentFilter
            // matches them as plain strings, just like the constants.
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED2");
            intentFilter.addAction("android.provider.Telephony.GSM_SMS_RECEIVED");
            intentFilter.addAction(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION);
            intentFilter.addAction(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION);
            intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            AppContext.context.registerReceiver(belnoNorAllStartUpReceiver, intentFilter);

            // package 特殊（需单独配置datascheme）
            IntentFilter packageIntentFilter = new IntentFilter();
            packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so without this scheme they would not
            // match. A filter with a scheme also rejects intents that carry no data, which is why
            // these actions sit in their own filter.
            packageIntentFilter.addDataScheme("package");
            AppContext.context.registerReceiver(belnoNorAllStartUpReceiver, packageIntentFilter);
        } catch (Exception e) {
            FileLog.logError(TAG, "REGISTER FAILED !");
            FileLog.logError(TAG, e.getMessage());
        }
    }

}
