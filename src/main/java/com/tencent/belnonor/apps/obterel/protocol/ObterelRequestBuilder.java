/*
 * Builds two request payloads from the current account and device state. buildDeviceInfo produces
 * a ContactItem describing the account and the client build. buildTerminalInfo produces an
 * ExtraItem describing CPU, storage, screen and memory, and optionally the installed apps. Both
 * methods are static and keep no state: each call reads fresh values from the account API,
 * PlatformInfo, DeviceInfoFacade, DeviceProps and ScreenUtil. buildBasicTerminalInfo is the
 * variant without the app list, so it skips the local app scan.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ContactItem;
import BELNONOR.ExtraItem;
import BELNONOR.RecoverSoftInfo;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.pelnevio.PelneVioUtil;
import app.recommend.fetch.SharkNetworkManager;
import common.display.ScreenUtil;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.DeviceProps;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件宝盒协议构造器，设置对应的参数
 */
public abstract class ObterelRequestBuilder {
	private static final String TAG = "";
	
	/**
	 * 生成设备信息
	 */
	public static ContactItem buildDeviceInfo() {
		// The account is fetched once and reused for the account id, login key, bind info and
		// account type.
		AccountInfoApi infoApi = AccountApiProvider.getAccount();
		String qq = infoApi.getAccount();
		ContactItem item = new ContactItem();
		item.platform = 2;
		// 仅在用户同意隐私协议后读取AndroidID
    	if(PrivacyDialogActivity.hasAllowed()) {
    	    item.androidId = StringUtil.nullToEmpty(PlatformInfo.getAndroidId());
    	}
		item.sdkLevel = StringUtil.nullToEmpty(Integer.toString(PlatformInfo.getSdkVersion()));
		item.accountId = StringUtil.nullToEmpty(qq);
		item.loginKey = StringUtil.nullToEmpty(infoApi.getLoginKey());
		item.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
		item.syncState = ConfigFacade.getSyncedText();
		item.guid = SharkNetworkManager.getInstance().getGuidLegacy();
		item.channelId = DeviceInfoFacade.getChannel();
		// True exactly when the account type is 2; the same type maps to accountLevel 2 further
		// down.
		item.wxAccount = (infoApi.getAccountType() == 2);
		item.deviceId = StringUtil.nullToEmpty(DeviceInfoFacade.getVersionName(AppContext.context));
		item.statusCode = DeviceInfoFacade.getVersionCode(AppContext.context);
		item.versionCode = DeviceInfoFacade.getBuildNo();
		item.operator = StringUtil.nullToEmpty(PlatformInfo.getOperatorName());
		// Maps UNKNOWN to 0, MALE to 1 and FEMALE to 2. There is no default branch, so any other
		// value leaves gender unassigned.
		switch (infoApi.getBindInfo()) {
		case UNKNOWN:
			item.gender = 0;
			break;
		case FEMALE:
			item.gender = 2;
			break;
		case MALE:
			item.gender = 1;
			break;
		}
		// Account types 10, 7 and 2 map to levels 0, 1 and 2; any other type leaves accountLevel
		// at its default.
		switch (infoApi.getAccountType()) {
		case 10:
			item.accountLevel = 0;
			break;
		case 7:
			item.accountLevel = 1;
			break;
		case 2:
			item.accountLevel = 2;
			break;
		}
        // The boolean is sent as an int flag: 1 when enabled, 0 otherwise.
        item.offlineEnabled = PelneVioUtil.isOfflineEnabled() ? 1 : 0;
		return item;
	}

	/**
	 * 获取终端信息
	 */
    public static ExtraItem buildTerminalInfo(boolean includeSoftList) {
        ExtraItem item = new ExtraItem();

        item.cpuModel = StringUtil.nullToEmpty(PlatformInfo.getCpuModel());
        item.cpuAbi = StringUtil.nullToEmpty(PlatformInfo.getCpuAbi());
        item.macAddress = StringUtil.nullToEmpty(PlatformInfo.getMacAddress());
        item.deviceModel = StringUtil.nullToEmpty(PlatformInfo.getModel());
        item.isEmulator = false;
        item.kernelVersion = StringUtil.nullToEmpty(PlatformInfo.getKernelVersion());
        item.deviceType = 2;

        // 上限为1GB
        long totalRom = DeviceProps.getStorageSize(true);
        // For example, 64 GiB of storage is reported as 1,073,741,824, while 512 MiB is reported
        // unchanged.
        item.romSize = totalRom > 1024L * 1024L * 1024L ? 1024L * 1024L * 1024L : totalRom;        
        
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        // Swaps the values so that width is always the larger side. A portrait 1080 by 2340 screen
        // is reported as "2340*1080", and a landscape screen is left as it is.
        if (width < height) {
            int temp;
            temp = height;
            height = width;
            width = temp;
        }
        item.resolution = width + "*" + height;
        
        // fillRamUsage fills the object it is given, so RAM and ROM each use their own MemoryUsage
        // instance.
        DeviceProps.MemoryUsage ramUsage = new DeviceProps.MemoryUsage();
        DeviceProps.fillRamUsage(ramUsage);
        item.ramAvailable = ramUsage.available;
        item.ramTotal = ramUsage.total;
        
        DeviceProps.MemoryUsage romUsage = new DeviceProps.MemoryUsage();
        DeviceProps.fillRomUsage(romUsage);
        // Only the available ROM comes from this usage; the total ROM was taken from
        // getStorageSize above.
        item.romAvailable = romUsage.available;
        item.buildId = StringUtil.nullToEmpty(PlatformInfo.getBuildId());
        if (includeSoftList) {
            LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
            List<LocalAppInfo> appInfoList = scanner.loadLocalApps(false, false, false, true, false, null);

            ArrayList<RecoverSoftInfo> recoverSoftInfoList = new ArrayList<RecoverSoftInfo>();
            // A null scan result leaves installedApps as an empty list rather than null.
            if (appInfoList != null) {
                for (LocalAppInfo appInfo : appInfoList) {
                    RecoverSoftInfo recoverSoftInfo = new RecoverSoftInfo();
                    recoverSoftInfo.uid = appInfo.getUid();
                    recoverSoftInfo.signature = StringUtil.nullToEmpty(appInfo.getSignature());
                    recoverSoftInfo.packageName = StringUtil.nullToEmpty(appInfo.getPackageName());
                    recoverSoftInfo.appName = StringUtil.nullToEmpty(appInfo.getAppName());
                    recoverSoftInfo.displayName = StringUtil.nullToEmpty(appInfo.getDisplayName());
                    recoverSoftInfo.size = appInfo.getSize();
                    recoverSoftInfoList.add(recoverSoftInfo);
                }
            }

            // installedApps is set only when includeSoftList is true; otherwise the field is never
            // touched.
            item.installedApps = recoverSoftInfoList;
            FileLog.logInfo(TAG, "terminalInfo.userSoftList : " + item.installedApps.size());
        }
        return item;
    }

    public static ExtraItem buildBasicTerminalInfo() {
        return buildTerminalInfo(false);
    }
}
