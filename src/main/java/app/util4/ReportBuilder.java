/*
 * Fills two request bodies from device, app and account details read through static helpers and
 * the application context, turning null strings into empty ones wherever nullToEmpty wraps them.
 */
package app.util4;

import ap.AppInfoBody;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.jce.model.IdConfigBody;
import account.AccountInfo2;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.AppContext;

public class ReportBuilder {
    public static IdConfigBody buildReportInfo(String requestId) {
        IdConfigBody reportInfo = new IdConfigBody();
        // Here deviceId receives the version name and statusCode receives the version code; the
        // device identifier itself goes into identity.
        reportInfo.deviceId = DeviceInfoFacade.getVersionName(AppContext.context);
        reportInfo.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
        reportInfo.requestId = requestId;
        reportInfo.identity = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
        reportInfo.syncedText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());
        reportInfo.systemInfo = PlatformInfo.getOsVersion();
        reportInfo.model = PlatformInfo.getModel();
        reportInfo.versionCode = DeviceInfoFacade.getBuildNo();
        return reportInfo;
    }

    public static AppInfoBody buildAppInfo() {
        AppInfoBody appInfo = new AppInfoBody();
        appInfo.loginKey = StringUtil.nullToEmpty(AccountInfo2.getInstance().getLoginKey());
        appInfo.identity = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
        appInfo.syncedText = StringUtil.nullToEmpty(ConfigFacade.getSyncedText());
        appInfo.account = StringUtil.nullToEmpty(AccountInfo2.getInstance().getAccount());
        // platformType and appType are set to 1 on every call.
        appInfo.platformType = 1;
        appInfo.appType = 1;
        String packageName = AppContext.context.getPackageName();
        try {
            // The package info is looked up twice, once for each field. If the lookup throws,
            // versionName falls back to an empty string and versionCode keeps the value
            // AppInfoBody started with.
            appInfo.versionName = StringUtil.nullToEmpty(AppContext.context.getPackageManager().getPackageInfo(packageName, 0).versionName);
            appInfo.versionCode = AppContext.context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            appInfo.versionName = "";
        }
        return appInfo;
    }
}
