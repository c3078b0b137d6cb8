/*
 * Picks and starts the device's vendor push client and holds the business callbacks that client
 * needs. init stores the application, publishes the context and shark service into
 * GlobalConstants, detects the device type and hands basic info to the reporter. It then calls
 * initManuPush and schedules a flush of stored report records after 5000 ms. initManuPush maps the
 * detected type to a client and starts it with the business receiver; a static flag lets a
 * successful start happen only once per process. Open-URL handling is supplied separately through
 * setOpenUrl or setOpenUrlImpl.
 */
package com.tencent.ep.pushmanu.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.ep.pushmanu.api.config.ManufacturePushService;
import com.tencent.ep.pushmanu.impl.report.EventReportHelper;
import com.tencent.ep.pushmanu.impl.vendor.ManufacturePushClient;
import com.tencent.ep.pushmanu.impl.vendor.honor.CustomHonorPushClient;
import com.tencent.ep.pushmanu.impl.vendor.huawei.HuaweiPushClient;
import com.tencent.ep.pushmanu.impl.vendor.oppo.OppoPushClient;
import com.tencent.ep.pushmanu.impl.vendor.vivo.VivoPushClient;
import com.tencent.ep.pushmanu.impl.vendor.xiaomi.XiaomiPushClient;
import com.tencent.tmf.push.api.IOpenUrlForPush;
import com.tencent.tmf.push.impl.ManuTypeDetector;

import service.ServiceLocator;

import shark.SharkService2;

/**
 * Description: 负责厂商推送客户端的初始化
 */
public final class ManufacturePushManager {
    private static final String TAG = GlobalConstants.TAG_PREFIX + "Manager";

    public static final String LAUNCHER = "LAUNCHER";

    public static final String KEY_DATA = "data";

    public static final String KEY_TMF_KV = "tmf_kv";

    public static final String KEY_CUSTOM_KV = "custom_kv";

    public static final String KEY_TMF_URI = "tmf_uri";

    private Application mApplication;
    private ManufacturePushService mBusinessPushService;

    private IOpenUrlForPush sOpenUrlForPush;

    /**
     * Device type from ManuTypeDetector, set in init. initManuPush and initFirstActivity branch on
     * it, so init must run first.
     */
    private int mManufacture;
    private EventReportHelper mReporter;

    /**
     * Stays null when the detected type matches no case. getManufacturePushClient then logs an
     * error and returns null.
     */
    private ManufacturePushClient mManuPushClient;

    /**
     * Static, so it guards across the whole process. It is set true only after manufactureInit
     * returns, and reset to false on a skipped start so a later call can try again.
     */
    private static boolean sIsManuPushInit = false;

    public static ManufacturePushManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private ManufacturePushManager() {
        mReporter = EventReportHelper.getInstance();
    }

    public ManufacturePushClient getManufacturePushClient() {
        if (mManuPushClient == null) {
            Log.e(TAG, "Manufacture Push is not initialized");
        }
        return mManuPushClient;
    }

    public IOpenUrlForPush getOpenUrlImpl() {
        return sOpenUrlForPush;
    }

    public void init(Application application, ManufacturePushService manufactureService) {
        // A null application falls back to the one from ServiceLocator.
        mApplication = application == null ? ServiceLocator.getApplication() : application;

        // 初始化参数
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.d(TAG, "manufacture initialize.....");
        Log.e(GlobalConstants.DIAG_TAG, "[PushManager.init] >>> app=" + application
                + " pushDynaManuService=" + manufactureService
                + " thread=" + Thread.currentThread().getName());

        // Published before initManuPush so the clients and PushReporterV2 can read the context and
        // shark service from GlobalConstants.
        GlobalConstants.sAppContext = mApplication.getApplicationContext();
        GlobalConstants.sSharkService = ServiceLocator.get(SharkService2.class);

        // 获取basic info
        String packageName = mApplication.getPackageName();
        int productId = ServiceLocator.getAppInfo().productId;

        mManufacture = ManuTypeDetector.getInstance().getType();
        Log.e(GlobalConstants.DIAG_TAG, "[PushManager.init] package=" + packageName + " productId="
                + productId + " manufacture=" + mManufacture);

        mReporter.initBasicInfo(packageName, productId, mManufacture);

        // Must be set before initManuPush, which reads rcvService from it.
        mBusinessPushService = manufactureService;

        // 初始化各个厂商
        Log.e(GlobalConstants.DIAG_TAG, "[PushManager.init] before initManuPush");
        initManuPush(mApplication.getApplicationContext());
        // Runs whether or not a client started, sending any persisted records 5000 ms later on the
        // reporter's own thread.
        PushReporterV2.getInstance().reportReportRecords(5000);
        Log.e(GlobalConstants.DIAG_TAG, "[PushManager.init] <<< EXIT");
    }

    /**
     * Only TYPE_HUAWEI and TYPE_OPPO clients receive the activity, and only once a client exists,
     * so calling this before init does nothing.
     */
    public void initFirstActivity(Activity activity) {
        if (mManuPushClient != null && (mManufacture == GlobalConstants.TYPE_HUAWEI
                || mManufacture == GlobalConstants.TYPE_OPPO)) {
            mManuPushClient.setActivity(activity);
        }
    }

    public void initManuPush(Context context) {
        Log.d(TAG, "initialize manufacture client....");
        Log.e(GlobalConstants.DIAG_TAG, "[PushManager.initManuPush] >>> sIsManuPushInit="
                + sIsManuPushInit
                + " mManufacture=" + mManufacture
                + " thread=" + Thread.currentThread().getName());

        if(sIsManuPushInit){
            Log.w(TAG, "Shark push is already register before, don't do it again!");
            Log.e(GlobalConstants.DIAG_TAG, "[PushManager.initManuPush] already initialized, return");
            return;
        }

        // Example: a detected type of 2 matches TYPE_XIAOMI and creates XiaomiPushClient, while
        // case 6 creates CustomHonorPushClient. Any other value, including TYPE_SHARK (0), leaves
        // the client null and reports a failed init.
        switch (mManufacture) {
            case GlobalConstants.TYPE_HUAWEI:
                mManuPushClient = new HuaweiPushClient();
                // HuaweiPushClient starts with no activity; initFirstActivity supplies one later.
                mManuPushClient.setActivity(null);
                break;
            case 6: // 荣耀
                mManuPushClient = new CustomHonorPushClient();
                break;
            case GlobalConstants.TYPE_XIAOMI:
                mManuPushClient = new XiaomiPushClient();
                break;
            case GlobalConstants.TYPE_OPPO:
                mManuPushClient = new OppoPushClient();
                break;
            case GlobalConstants.TYPE_VIVO:
                mManuPushClient = new VivoPushClient();
                break;
            default:
                Log.w(TAG, "Unknown the manufacture: " + mManufacture);
                mReporter.reportInitState(false, "unknown manufacture: " + mManufacture);
                break;
        }

        Log.e(GlobalConstants.DIAG_TAG, "[PushManager.initManuPush] mManuPushClient=" + mManuPushClient
                + " rcvService=" + (mBusinessPushService != null && mBusinessPushService.rcvService != null
                ? mBusinessPushService.rcvService.getClass().getName() : "NULL"));

        // Both a client and a receiver are required. If either is missing the start is skipped,
        // and only the unknown-type case above sends an init report.
        boolean hasRcvService = mBusinessPushService != null && mBusinessPushService.rcvService != null;
        if (mManuPushClient != null && hasRcvService) {
            Log.e(GlobalConstants.DIAG_TAG, "[PushManager.initManuPush] calling mManuPushClient.manufactureInit");
            mManuPushClient.manufactureInit(context, mBusinessPushService.rcvService);
            sIsManuPushInit = true;
            Log.e(GlobalConstants.DIAG_TAG, "[PushManager.initManuPush] manufactureInit OK, sIsManuPushInit=true");
            mReporter.reportInitState(true, null);
        } else {
            sIsManuPushInit = false;
            Log.e(GlobalConstants.DIAG_TAG, "[PushManager.initManuPush] SKIP init: client="
                    + (mManuPushClient != null) + " rcvService=" + hasRcvService);
        }
        Log.e(GlobalConstants.DIAG_TAG, "[PushManager.initManuPush] <<< EXIT");
    }

    /**
     * The wrapper looks up mBusinessPushService.webService on every call. When webService is null,
     * the current sOpenUrlForPush is left as it was.
     */
    public void setOpenUrl() {
        if (mBusinessPushService.webService != null) {
            sOpenUrlForPush = new IOpenUrlForPush() {
                @Override
                public Intent getIntent2OpenUrl(Context context, String url) {
                    return mBusinessPushService.webService.getIntent2OpenUrl(context, url);
                }
            };
        }
    }

    /**
     * Replaces whatever setOpenUrl installed; passing null clears it.
     */
    public void setOpenUrlImpl(IOpenUrlForPush impl) {
        sOpenUrlForPush = impl;
    }

    /**
     * The instance is created on first access to HOLDER, which the JVM initializes exactly once
     * even with concurrent callers.
     */
    private interface HOLDER {
        ManufacturePushManager INSTANCE = new ManufacturePushManager();
    }
}
