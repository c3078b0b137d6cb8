/*
 * Sends a batch of usage records to the server as one request and retries failed sends. report()
 * stores the caller's listener and asks for a guid asynchronously. In that callback it fills the
 * shared request with device and account base info plus one item per record, then sends it. Each
 * response goes to a ReportResponseHandler, which calls onSuccess or onFailure on retryListener.
 * That wrapper resends the same request until maxRetries is spent, and only then passes the final
 * result to the caller's listener.
 */
package offline.alliance.report;

import BELNONOR.ContactItem;
import BELNONOR.SalesUsageReportItem;
import BELNONOR.SalesUsageReportReq;
import BELNONOR.SalesUsageReportResp;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.taf.jce.PrileLia;
import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.qqpim.common.sharknetwork.dao.SharkNetworkDao;
import com.tencent.wscl.wslib.platform.DeviceProps;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import sales.alliance.SalesReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import account.AccountApiProvider;
import account.AccountInfoApi;
import com.tencent.belnonor.sdk.apps.account.Gender;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util.PropertiesLoader;
import report.callback.ReportCallbacks;
import sales.cache.SalesStorage;

/**
 * 离线联盟使用记录上报
 *
 */
public class PelneVioReporter implements ReportCallbacks {

    /**
     * Number of resends after the first attempt; with 3, a request is sent at most four times
     * before the final failure is reported.
     */
    private final int maxRetries = 3;

    /**
     * Kept per instance and not reset by report(), so retries are counted across every report made
     * through the same object.
     */
    private int retryCount = 0;

    /**
     * Reused for every send and retry. Retries resend this object unchanged, and a later report()
     * overwrites its fields.
     */
    private SalesUsageReportReq request = new SalesUsageReportReq();

    /**
     * The caller's listener; it gets only the final outcome, never the failure of a single
     * attempt.
     */
    private ResultListener listener;

    /**
     * Sits between each response handler and the caller's listener and decides whether a failure
     * leads to another send.
     */
    private ResultListener retryListener = new ResultListener() {
        @Override
        public void onSuccess() {
            if (null != listener)
                listener.onSuccess();
        }

        @Override
        public void onFailure(int errorCode) {
            // Example: failures of attempts one to three raise retryCount to 1, 2 and 3 and resend
            // each time. On the fourth failure, 3 < 3 is false, so the caller gets the error code
            // of that last attempt.
            if (retryCount < maxRetries) {
                retryCount++;
                sendReport(request, retryListener);
            } else {
                if (null != listener)
                    listener.onFailure(errorCode);

                FileLog.logInfoByObject(this,"_EMID_BelnoNor_Offline_Alliance_Report_To_Server_Finally_Fail_After_Retry");
                SalesReporter.sendFeature(34086, false);
            }
        }
    };

    /**
     * 使用记录上报
     *
     * @param entities 使用记录
     * @param listener 上报结果回调
     */
    public void report(@NonNull List<SalesUsageInfoEntity> entities, ResultListener listener) {
        // Set before the guid request so that retryListener can reach it once a response arrives.
        this.listener = listener;

        // Building and sending happen inside the guid callback, so report() returns before
        // anything is sent.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                request.baseInfo = buildBaseInfo();
                request.items = buildReportItems(guid, entities);
                sendReport(request, retryListener);
            }
        });
    }


    /**
     * 上报
     */
    private void sendReport(SalesUsageReportReq req, ResultListener listener) {
        FileLog.logInfoByObject(this, "_EMID_BelnoNor_Offline_Alliance_Do_Send_Report_Req_To_Server");
        SalesReporter.sendFeature(34083, false);
        // Command 7107, with a fresh response object to decode into. Each send gets its own
        // handler bound to the given listener.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7107, 0, req, new SalesUsageReportResp(), new ReportResponseHandler(listener));
    }

    static class ReportResponseHandler implements ResponseCallback {
        private ResultListener listener;

        ReportResponseHandler(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int pkgSeqNo, int cmdID, int err, int time, PrileLia prileLia) {
            FileLog.logInfoByObject(this, "wtf onFinish " + err + " " + time);
            // Without a listener, the response is dropped, including its logging and feature
            // events.
            if (listener != null) {
                // Success needs a zero transport error and a decoded SalesUsageReportResp with
                // retCode 0. A non-zero retCode replaces err, so the listener and the broadcast
                // feature carry the server's code.
                if (err == 0
                        && prileLia != null
                        && prileLia instanceof SalesUsageReportResp) {
                    SalesUsageReportResp res = (SalesUsageReportResp) prileLia;
                    if (res.retCode == 0) {
                        // 成功
                        listener.onSuccess();
                        FileLog.logInfoByObject(this, "_EMID_BelnoNor_Offline_Alliance_Report_To_Server_Succ");
                        SalesReporter.sendFeature(34084, false);
                        return;
                    } else {
                        err = res.retCode;
                    }
                }
                listener.onFailure(err);
                FileLog.logInfoByObject(this, "_EMID_BelnoNor_Offline_Alliance_Report_To_Server_Fail_Detail " + err);

                SalesReporter.broadcastFeature(34085, false, new String[]{"" + err});
            }
        }
    }

    /**
     * 构建基础数据
     *
     * @return 设备信息
     */
    private static ContactItem buildBaseInfo() {
        // Fills the device and account fields from platform and account helpers. Most strings pass
        // through nullToEmpty, but syncedText, guid and serialNumber are assigned as returned.
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        String account = accountInfo.getAccount();
        ContactItem baseInfo = new ContactItem();

        baseInfo.platform = 2;
        baseInfo.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
        baseInfo.sdkVersion = StringUtil.nullToEmpty(Integer.toString(PlatformInfo.getSdkVersion()));
        baseInfo.account = StringUtil.nullToEmpty(account);
        baseInfo.loginKey = StringUtil.nullToEmpty(accountInfo.getLoginKey());
        baseInfo.osVersion = StringUtil.nullToEmpty(PlatformInfo.getOsVersion());
        baseInfo.syncedText = ConfigFacade.getSyncedText();
        baseInfo.guid = SharkNetworkManager.getInstance().getGuidLegacy();
        baseInfo.serialNumber = DeviceInfoFacade.getChannelOrFallback();
        // True only for account type 2, the same type that maps to accountType 2 below.
        baseInfo.accountTypeFlag = accountInfo.getAccountType() == 2;
        baseInfo.deviceId = StringUtil.nullToEmpty(DeviceInfoFacade.getVersionName(AppContext.context));
        baseInfo.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);

        Gender bindInfo = accountInfo.getBindInfo();
        // UNKNOWN maps to 0, MALE to 1 and FEMALE to 2; any value not listed leaves gender unset.
        switch (bindInfo) {
            case UNKNOWN:
                baseInfo.gender = 0;
                break;
            case FEMALE:
                baseInfo.gender = 2;
                break;
            case MALE:
                baseInfo.gender = 1;
                break;
        }

        baseInfo.model = StringUtil.nullToEmpty(PlatformInfo.getModel());
        // Account type 2 stays 2, 7 becomes 1 and 10 becomes 0; any other type leaves accountType
        // unset.
        switch (accountInfo.getAccountType()) {
            case 2:
                baseInfo.accountType = 2;
                break;
            case 7:
                baseInfo.accountType = 1;
                break;
            case 10:
                baseInfo.accountType = 0;
                break;
        }

        return baseInfo;
    }

    /**
     * 构建上报条目
     *
     * @param guid    guid
     * @param entites 记录
     * @return 请求体
     */
    private ArrayList<SalesUsageReportItem> buildReportItems(@NonNull String guid, @NonNull List<SalesUsageInfoEntity> entites) {
        // A null list gives an empty item list, so the request is still sent, with no items.
        ArrayList<SalesUsageReportItem> list = new ArrayList<>();
        if (null == entites) return list;

        // Identifiers are read once and copied into every item, so all items of one report carry
        // the same device values.
        String localSales = StringUtil.nullToEmpty(SalesStorage.loadSales());
        String account = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAccount());
        String vid = StringUtil.nullToEmpty(SharkNetworkDao.getInstance().getVid());
        String imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
        String androidId = StringUtil.nullToEmpty(PlatformInfo.getAndroidId());
        String channelId = StringUtil.nullToEmpty(DeviceInfoFacade.getChannel());
        String sdcardId = StringUtil.nullToEmpty(DeviceProps.getSdCardId());
        String imsi = StringUtil.nullToEmpty(PlatformInfo.getImsi());
        String model = StringUtil.nullToEmpty(PlatformInfo.getModel());
        String os = StringUtil.nullToEmpty(PlatformInfo.getOsVersion());
        String mac = StringUtil.nullToEmpty(PlatformInfo.getMacAddress());

        // 调试用：用外部存储中 wtf.properties 里的值替换上报的设备标识
        if (ConfigFacade.isDebugSwitch()) {
            try {
                // The file is read from the root of external storage. A null result or an
                // exception leaves the real identifiers in place.
                final Properties properties = PropertiesLoader.loadProperties(Environment.getExternalStorageDirectory() + File.separator + "wtf.properties");
                if (properties != null) {
                    String fakeImei = properties.getProperty("imei");
                    String fakeAndroidId = properties.getProperty("androidid");
                    String fakeSdCardId = properties.getProperty("sdcardid");
                    String fakeMac = properties.getProperty("mac");
                    String fakeImsi = properties.getProperty("imsi");
                    String fakeVid = properties.getProperty("vid");
                    FileLog.logInfoByObject(this, "调试信息" + "\n" + "fakeImei:" + fakeImei + "\n"
                            + "fakeAndroidId:" + fakeAndroidId + "\n" + "fakeSdCardId:"
                            + fakeSdCardId + "\n" + "fakeMac:" + fakeMac + "\n" + "fakeImsi:"
                            + fakeImsi + "\n" + "fakeVid:" + fakeVid);
                    FileLog.logInfoByObject(this, "调试信息" + "\n" + "imei:" + imei + "\n" + "aid:"
                            + androidId + "\n" + "sid:" + sdcardId + "\n" + "mac:" + mac + "\n"
                            + "imsi:" + imsi + "\n" + "vid:" + vid);
                    // Only non-empty values override. Account, localSales, channelId, model and
                    // osVersion always keep their real values.
                    if (!TextUtils.isEmpty(fakeImei)) {
                        imei = fakeImei;
                    }
                    if (!TextUtils.isEmpty(fakeAndroidId)) {
                        androidId = fakeAndroidId;
                    }
                    if (!TextUtils.isEmpty(fakeSdCardId)) {
                        sdcardId = fakeSdCardId;
                    }
                    if (!TextUtils.isEmpty(fakeMac)) {
                        mac = fakeMac;
                    }
                    if (!TextUtils.isEmpty(fakeImsi)) {
                        imsi = fakeImsi;
                    }
                    if (!TextUtils.isEmpty(fakeVid)) {
                        vid = fakeVid;
                    }

                    final String debugInfo = "调试信息" + "\n" + "fakeImei:" + fakeImei + "\n"
                            + "fakeAndroidId:" + fakeAndroidId + "\n" + "fakeSdCardId:"
                            + fakeSdCardId + "\n" + "fakeMac:" + fakeMac + "\n" + "fakeImsi:"
                            + fakeImsi + "\n" + "fakeVid:" + fakeVid;

                    // Toast.show needs a Looper thread, so the toast is posted to the main looper
                    // whatever thread runs the guid callback.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.context, debugInfo, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception ex) {
                // Any failure in the debug block is logged, and building goes on with the
                // identifiers read above.
                String msg = ex.toString();
                FileLog.logErrorByObject(PelneVioReporter.class, "/sdcard/wtf.properties有异常，请检查 " + msg);
            }
        }

        for (SalesUsageInfoEntity entity : entites) {
            SalesUsageReportItem item = new SalesUsageReportItem();

            item.account = account;
            item.localSales = localSales;
            item.vid = vid;
            item.guid = guid;
            item.imei = imei;
            item.androidId = androidId;
            item.channelId = channelId;
            item.sdcardId = sdcardId;
            item.mac = mac;
            item.imsi = imsi;
            item.model = model;
            item.osVersion = os;

            // The record id is cast to int to fit the item field. A null name or extra becomes an
            // empty string, and the type is copied as is.
            item.usageId = (int) entity.id;
            item.usageType = entity.type;
            item.usageName = StringUtil.nullToEmpty(entity.appName);
            item.usageExtra = StringUtil.nullToEmpty(entity.extend);

            list.add(item);
        }

        return list;
    }
}
