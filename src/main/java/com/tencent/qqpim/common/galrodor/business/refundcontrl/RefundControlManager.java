package com.tencent.qqpim.common.galrodor.business.refundcontrl;

import prefs.SharedPrefsSettings;

/**
 * Keeps the refund-entry settings of the cloud command under the keys the offline-notice reader
 * (flutter_core AccountService.handleGetOfflineNotice) reads.
 */
public enum RefundControlManager {
    INSTANCE;

    public synchronized void updateConfig(GalroDorRefundControlObsv.RefundControlConfig config) {
        SharedPrefsSettings.getInstance().putBoolean("CLOUD_REFUND_SWITCH_OPEN", config.enabled);
        SharedPrefsSettings.getInstance().putInt("CLOUD_REFUND_TIP_TIME_INTERVAL", config.threshold);
        SharedPrefsSettings.getInstance().putString("CLOUD_REFUND_TIP_TITLE", config.title);
        SharedPrefsSettings.getInstance().putString("CLOUD_REFUND_TIP_CONTENT", config.content);
        SharedPrefsSettings.getInstance().putString("CLOUD_REFUND_HIGH_LIGHT_WORD", config.buttonText);
        SharedPrefsSettings.getInstance().putString("CLOUD_REFUND_TIP_REFUND_URL", config.extraText1);
        SharedPrefsSettings.getInstance().putString("CLOUD_REFUND_DOWNLOAD_INTRODUCE_URL", config.extraText2);
    }
}
