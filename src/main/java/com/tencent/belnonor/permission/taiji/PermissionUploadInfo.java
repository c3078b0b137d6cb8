package com.tencent.belnonor.permission.taiji;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;
import app.util.AppInfo;

public class PermissionUploadInfo {
	/**
	 * Runs once, at class load and before the DIVIDER line. This works only because DIVIDER is a
	 * compile-time constant, so its value is inlined here.
	 */
	private static String sDeviceInfo = getDeviceInfo();
	
	private static final String DIVIDER = "|";
	
	/**
	 * 权限引导,无效
	 */
	public static final int MODULE_INVALIDATE = 0;

	/**
	 * 权限引导,联系人
	 */
	public static final int MODULE_CONTACT = 1;

	/**
	 * 权限引导,初始化
	 */
	public static final int MODULE_INIT = 2;

	/**
	 * 权限引导,时光机
	 */
	public static final int MODULE_TIME_MACHINE = 3;

	/**
	 * 权限引导,回收站
	 */
	public static final int MODULE_RECYCLER_BIN = 4;

	/**
	 * 权限引导,联系人融合
	 */
	public static final int MODULE_MERGE_CONTACT = 5;

	/**
	 * 权限引导,全自动备份
	 */
	public static final int MODULE_AUTO_BACKUP = 6;

	/**
	 * 权限引导,体检
	 */
	public static final int MODULE_DOCTOR = 7;

	/**
	 * 权限引导,短信清理
	 */
	public static final int MODULE_SMS_CLEAN = 8;

	/**
	 * 权限引导,SIM卡
	 */
	public static final int MODULE_SIM = 9;

	/**
	 * 权限引导,联系人包
	 */
	public static final int MODULE_CONTACT_PACKAGE = 10;

	/**
	 * 权限引导,联系人清理
	 */
	public static final int MODULE_CONTACT_CLEAR = 11;

	/**
	 * 权限引导,多手机
	 */
	public static final int MODULE_MULTI_PHONE = 12;
	
	/**
	 * 权限引导,短信
	 */
	public static final int MODULE_SMS = 13;
	
	/**
	 * 权限引导,通话记录
	 */
	public static final int MODULE_CALLLOG = 14;
	
	/**
	 * 权限引导,数据保护
	 */
	public static final int MODULE_DATA_PROTECTION = 15;
	
	/**
	 * 权限引导,软件上锁
	 */
	public static final int MODULE_SOFT_LOCK = 16;
	
	/**
	 * 权限引导, 桌面体检
	 */
	public static final int MODULE_DSK_DOCTOR = 17;
	
	/**
	 * 权限引导, 同步联系人结果页
	 */
	public static final int MODULE_SYNC_CONTACT_RESULT_PAGE = 18;
	
	/**
	 * 权限引导, 更多里的数据同步页面
	 */
	public static final int MODULE_MORE_DATA_SYNC_PAGE = 19;
	
	public static final int MODULE_QQPIMANDROID = 20;
	
	/**
	 * 权限引导, 启动页
	 */
	public static final int MODULE_APP_START = 21;
	
	/**
	 * 权限引导, 太极引导页
	 */
	public static final int MODULE_TAIJI = 22;
	
	/**
	 * Data Type
	 */
	public static final int DATA_TYPE_OTHERS = 0;
	public static final int DATA_TYPE_CONTACT = 1;
	public static final int DATA_TYPE_SMS = 2;
	public static final int DATA_TYPE_CALLLOG = 3;
	public static final int DATA_TYPE_BOOT = 4;
	public static final int DATA_TYPE_SOFT_USAGE = 5;
	public static final int DATA_TYPE_NOTIFICATION = 6;
	public static final int DATA_TYPE_SHORTCUT = 7;
	public static final int DATA_TYPE_WHITE_LIST = 8;
	public static final int DATA_TYPE_FLOAT_WINDOW = 9;
	
	private PermissionUploadInfo()
	{
		
	}
	
	/**
	 * Returns module, data type, then the device fields. For example, module 3 and data type 1
	 * give "3|1|<deviceId>|<manufacturer>|...".
	 */
	public static final String getInfo(int module, int dataType)
	{
		// No divider is appended before sDeviceInfo because it already starts with one. The +5 is
		// only a capacity hint.
		return new StringBuilder(sDeviceInfo.length() + 5).append(module).append(DIVIDER).append(dataType).append(sDeviceInfo).toString();
	}
	
	private static final String getDeviceInfo()
	{
		final String divider = DIVIDER;
		// Seven fields, each preceded by a divider. The SDK level is an int, so it skips
		// formatString.
		return new StringBuilder(128).append(divider).append(formatString(PlatformInfo.getDeviceId())).append(divider).append(formatString(PlatformInfo.getManufacturer())).append(divider).append(formatString(PlatformInfo.getModel())).append(divider).append(formatString(PlatformInfo.getRomName())).append(divider).append(formatString(PlatformInfo.getRomVersion())).append(divider).append(PlatformInfo.getSdkVersion()).append(divider).append(formatString(AppInfo.getVersionName(AppContext.context))).toString();
	}
	
	/**
	 * A null or empty value becomes "empty", so the field count stays fixed. A "|" inside a value
	 * becomes "@@", so it cannot add a field.
	 */
	private static final String formatString(String source)
	{
		if (TextUtils.isEmpty(source))
		{
			return "empty";
		} else
		{
			return source.replace(DIVIDER, "@@");
		}
	}
}
