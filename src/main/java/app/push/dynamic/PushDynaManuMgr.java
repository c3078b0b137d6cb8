/*
 * Singleton that sets up the push SDK with a dynamically loaded manufacturer module and relays the
 * SDK's callbacks. init stores the Application and PushConfig that the later steps read, builds
 * the loading configuration, then registers the receiver, exception handler and open-URL hook with
 * PushCenter. buildDynamicLoadConfig asks hasUpdate whether the stored build number or ROM version
 * changed and passes the answer as the rename flag. Once loading reports a result other than -992,
 * it saves the current values through ConfigDao so the next start sees no change. Downloads go
 * through PushManuDownloadUtil and quality events through PushQualityMonitor.
 */
package app.push.dynamic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ep.pushdynamanu.impl.shell.ActivityThreadHook;
import com.tencent.tmf.push.api.IOpenUrlForPush;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.push.api.dynamic.DynamicLoadConfig;
import com.tencent.tmf.push.api.dynamic.IDynamicDownloader;
import com.tencent.tmf.push.api.dynamic.IDynamicLoadCallback;
import com.tencent.tmf.push.api.dynamic.IExceptionService;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import service.ServiceLocator;
import manupush.config.PushConfig;
import network.NetworkChecker;
import shark.SharkService2;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class PushDynaManuMgr
{
    private Application application;
    private PushConfig config;
    /**
     * Set from hasUpdate each time the loading config is built, then read both by the builder and
     * by the load callback, which runs later.
     */
    private AtomicBoolean needRenameDex = new AtomicBoolean(false);
    /**
     * Empty means not resolved yet; if both sources return empty, the lookup is repeated on every
     * call.
     */
    private String cachedRomVersion = "";

    /**
     * The holder interface's field is created on first access, giving one lazily built instance
     * under the JVM's class initialization rules.
     */
    public static PushDynaManuMgr getInstance() {
        return PushManagerHolder.instance;
    }

    /**
     * Only devices whose lowercased brand is huawei or honor call initFirstActivity; any failure
     * is reported rather than thrown.
     */
    private void initHuaweiPush() {
        String brand = Build.BRAND.toLowerCase();
        boolean isHuawei = ("huawei".equals(brand)) || ("honor".equals(brand));
        if (isHuawei) {
            try {
                PushCenter.initFirstActivity(null);
            } catch (Throwable e) {
                reportException(e);
            }
        }
    }

    /**
     * Prefers the ro.build.fingerprint system property and falls back to PlatformInfo's ROM
     * version, caching the result.
     */
    private String getRomVersion() {
        if (!TextUtils.isEmpty(cachedRomVersion)) {
            return cachedRomVersion;
        }
        String version = PlatformInfo.getSystemProperty("ro.build.fingerprint");

        if (!TextUtils.isEmpty(version)) {
            cachedRomVersion = version;
        } else {
            cachedRomVersion = PlatformInfo.getRomVersion();
        }
        return cachedRomVersion;
    }

    public void registerOpenUrl()
    {
        // Nothing is registered without a provider; the anonymous implementation reads
        // config.openUrlProvider at each call.
        if (config.openUrlProvider != null) {
            PushCenter.setOpenUrlImpl(new IOpenUrlForPush()
            {
                @Override
                public Intent getIntent2OpenUrl(Context context, String url)
                {
                    return config.openUrlProvider.getOpenUrlIntent(context, url);
                }
            });
        }
    }

    /**
     * The answer comes from the error reporter's report flag and is false without a reporter;
     * PushQualityMonitor gates every event on it.
     */
    public boolean isPushEnabled() {
        if (config.errorReporter != null) {
            return config.errorReporter.isReportEnabled();
        }
        return false;
    }

    /**
     * The fields must be assigned first, because buildDynamicLoadConfig reads application and
     * hasUpdate reads config. The exception service is set before PushCenter.init, and the
     * brand-specific init and open-URL registration follow it.
     */
    public void init(Application application, PushConfig config)
    {
        this.application = application;
        this.config = config;
        ActivityThreadHook.install(application);
        DynamicLoadConfig dmconfig = buildDynamicLoadConfig();
        TMFPushRcvService pushService = new PushReceiver();
        PushCenter.setExceptionService(new PushExceptionHandler());
        PushCenter.init(application, ServiceLocator.get(SharkService2.class), pushService, dmconfig);
        initHuaweiPush();
        registerOpenUrl();
    }

    /**
     * The existing module counts as present when the dynamic directory exists and lists at least
     * one entry. That result goes to reportInit, so an empty directory reports a failed init.
     */
    public DynamicLoadConfig buildDynamicLoadConfig() {
        final Context context = application.getApplicationContext();
        String dir = PushManuDownloadUtil.getDynamicDir(context);
        boolean success = false;

        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            if (file.exists() && file.isDirectory()) {
                File[] array = file.listFiles();
                if (array != null && array.length > 0) {
                    success = true;
                }
            }
        }

        PushQualityMonitor.getInstance().reportInit(success);
        // Computed before the builder reads it below, so the loader and the callback see the same
        // value.
        needRenameDex.set(hasUpdate(context));
        // Captured once here, so every load result is reported with the network type from build
        // time.
        final String networkType = NetworkChecker.getNetworkTypeName(NetworkChecker.getNetworkType(context));
        return DynamicLoadConfig.builder(context)
                .setDynamicEnabled(true)
                .setJarPath(dir)
                .setDynamicDownloader(new IDynamicDownloader() {
                    @Override
                    public void startDownload(String url, String filename, String md5, String version, IDownloadCallback callback) {
                        Logger.e("TMF_PUSH_PushDynaManuMgr", "startDownload url=" + url + "|fileName=" + filename + "|md5=" + md5 + "|version=" + version);
                        PushManuDownloadUtil.downloadAndRename(context, url, filename, md5, version, callback);
                    }
                }).setDynamicLoadCallback(new IDynamicLoadCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        Logger.e("TMF_PUSH_PushDynaManuMgr", "IDynamicLoadCallback resultCode=" + resultCode + "|" + networkType);
                        PushQualityMonitor.getInstance().reportSdkLoad(resultCode, networkType);
                        // On -992 the versions are not saved, so the next build of the config
                        // still detects the update and asks for renaming again. Any other code
                        // saves them when an update was detected.
                        if (resultCode != -992) {
                            if (needRenameDex.get()) {
                                saveVersionInfo(context);
                            }
                        }
                    }
                }).setNeedRenameDex(needRenameDex.get())
                .build();
    }

    /**
     * A null throwable is ignored. A failure inside the reporter is printed and not rethrown, so a
     * report made from a catch block does not raise a second exception from the reporter.
     */
    public void reportException(Throwable th)
    {
        if (th != null) {
            Logger.e("TMF_PUSH_PushDynaManuMgr", th);
            if (config != null && config.errorReporter != null) {
                try
                {
                    config.errorReporter.onError(th);
                }
                catch (Throwable th0)
                {
                    th0.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the configured build number differs from the stored one, e.g. buildNo 5
     * against the default 0 on a first run. Otherwise it compares the current ROM version with the
     * stored one, and an empty current version counts as no change. Without a config, only the ROM
     * check runs.
     */
    private boolean hasUpdate(Context context) {
        int daoBuildNo = ConfigDao.getBuildNo(context);
        if (config != null && config.buildNo != daoBuildNo) {
            return true;
        }
		//判断是否有系统升级，升级需要重命名
        String romVersion = getRomVersion();
        String daoRomVersion;
        if (!TextUtils.isEmpty(romVersion)) {
            daoRomVersion = ConfigDao.getRomVersion(context);
            Logger.i("TMF_PUSH_PushDynaManuMgr", "hasUpdate, \n romVersion = " + romVersion + " \n daoVersion = " + daoRomVersion);
            if (!TextUtils.equals(romVersion, daoRomVersion)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the values hasUpdate compares against, so after a save the same build and ROM give
     * false; an empty ROM version is not stored.
     */
    private void saveVersionInfo(Context context) {
        if (config != null) {
            ConfigDao.setBuildNo(context, config.buildNo);
        }
        String romVersion = getRomVersion();
        if (!TextUtils.isEmpty(romVersion)) {
            ConfigDao.setRomVersion(context, romVersion);
        }
    }

    /**
     * Logs each SDK callback and forwards it to config.pushListener; as an inner class it reads
     * the outer instance's config.
     */
    public class PushReceiver extends TMFPushRcvService
    {

        @Override
        public void onNewToken(String token)
        {
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onNewToken:" + token);
            config.pushListener.onNewToken(token);
        }

        @Override
        public void onUpgrade(int resultCode)
        {
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onUpgrade:" + resultCode);
            config.pushListener.onUpgrade(resultCode);
        }

        @Override
        public void onReceivePushMsg(String content)
        {
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onReceivePushMsg:" + content);
            config.pushListener.onMessage(content);
        }

        @Override
        public void onRegisterResult(long errCode, String msg)
        {
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onRegisterResult errorCode:" + errCode + ",errorReason:" + msg);
            // The register result is counted by the quality monitor before the listener sees it.
            PushQualityMonitor.getInstance().reportPushRegister(errCode);
            config.pushListener.onRegistered(errCode, msg);

        }

        @Override
        public void onNotificationMsgArrived(int cmd, int sid, String doAction)
        {
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onNotificationMsgArrived cmd:" + cmd);
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onNotificationMsgArrived bid:" + sid);
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onNotificationMsgArrived jsonExtra:" + doAction);
            config.pushListener.onNotificationMsgArrived(cmd, sid, doAction);
        }

        @Override
        public void onNotificationMsgClicked(int cmd, int sid, String doAction)
        {
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onNotificationMsgClicked cmd:" + cmd);
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onNotificationMsgClicked bid:" + sid);
            Logger.i("TMF_PUSH_PushDynaManuMgr", "onNotificationMsgClicked jsonExtra:" + doAction);

            // A doAction of the form errorCode=N is treated as an error report. For example,
            // errorCode=12 reports 12, while a missing or non-numeric part leaves 0. The listener
            // then gets 0, 0 and an empty action instead of the real values.
            if (doAction != null && doAction.startsWith("errorCode=")) {
                int code = 0;
                try {
                    code = Integer.parseInt(doAction.split("=")[1]);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                PushQualityMonitor.getInstance().reportNtClick(code);
                config.pushListener.onNotificationMsgClicked(0, 0, "");
            } else {
                // The listener never receives a null action.
                if (doAction == null) {
                    doAction = "";
                }
                config.pushListener.onNotificationMsgClicked(cmd, sid, doAction);
            }
        }

    }

    /**
     * Routes SDK-caught exceptions into reportException and always asks to receive them.
     */
    public class PushExceptionHandler implements IExceptionService {

        @Override
        public void handleCatchException(Throwable th) {
            PushDynaManuMgr.getInstance().reportException(th);
        }

        @Override
        public boolean needHandleException() {
            return true;
        }

    }

    private PushDynaManuMgr()
    {

    }

    /**
     * Interface fields are implicitly static and final, so this holds the single instance.
     */
    private static interface PushManagerHolder {
        PushDynaManuMgr instance = new PushDynaManuMgr();

    }
}
