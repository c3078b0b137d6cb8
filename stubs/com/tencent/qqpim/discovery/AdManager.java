// The discovery ad module's manager. Ads are not rebuilt: no ad is ever loaded, so ads count as
// switched off; the module is not told whether the user is VIP (never VIP); GDT reports are not sent.
package com.tencent.qqpim.discovery;

import android.content.Context;

import app.AppContext;

import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;

public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private volatile String processName;
    private volatile int subProductId;
    private volatile AdDisplayListener listener;

    private AdManager() {
    }

    /** Sets up the SDK for this process and the app's sub product id. */
    public static void init(String processName, int subProductId) {
        INSTANCE.processName = processName;
        INSTANCE.subProductId = subProductId;
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** The sub product id given to init, 0 before. */
    public int getSubProductId() {
        return subProductId;
    }

    /** The application context (the app's own, app.AppContext). */
    public Context getContext() {
        return AppContext.context;
    }

    public void setListener(AdDisplayListener listener) {
        this.listener = listener;
    }

    /** No ad is ever loaded: ads are off. */
    public boolean isAdEnabled() {
        return false;
    }

    /** The SDK is not told about VIP status: never VIP. */
    public boolean isVipUser() {
        return false;
    }

    /** Reports a GDT SDK event to the ad server; nothing is sent. */
    public void report(GDTSDKReportItem item) {
    }
}
