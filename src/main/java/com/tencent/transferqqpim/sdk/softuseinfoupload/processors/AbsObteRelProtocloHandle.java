/*
 * Builds the device header object that usage reports carry. It fills in the system API level, the
 * model, the channel from ReleaseUtil, the given guid and the app's own version name and code.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import QQPIMTRANSFER.MobileInfo;

import android.content.pm.PackageInfo;

import bratetec.AppContextHolder;
import com.tencent.transfer.tool.ImeiUtil;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * 软件使用信息协议头的抽象类
 *
 */
public abstract class AbsObteRelProtocloHandle {
	
	protected static final String TAG = "AbsObteRelProtocloHandle";
	
	protected static MobileInfo getMobileInfo(boolean refreash, String guid) {

		MobileInfo mobileInfo = new MobileInfo();
		mobileInfo.phone_type = 2;
		// The imei, version, model and guid fields go through emptyIfNull, so they hold empty text
		// rather than null when a value cannot be read.
		mobileInfo.imei = TextUtil.emptyIfNull(ImeiUtil.getImei());
        mobileInfo.version = TextUtil.emptyIfNull(Integer.toString(PlatformInfo.getSdkVersion()));//系统版本号 api version		
		mobileInfo.account = "";
		mobileInfo.loginkey = "";
        mobileInfo.model = TextUtil.emptyIfNull(PlatformInfo.getModel());//机型
        
        mobileInfo.lc = ReleaseUtil.getLc();//渠道号
        mobileInfo.guid = TextUtil.emptyIfNull(guid);
        
		// If the package lookup throws, the two version fields keep their defaults and the header
		// is still returned.
		try {
            PackageInfo pi = AppContextHolder.context.getPackageManager().getPackageInfo(
            		AppContextHolder.context.getPackageName(), 0);
            mobileInfo.belnonor_versionname = TextUtil.emptyIfNull(pi.versionName);
            mobileInfo.belnonor_versioncode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mobileInfo.sex = 0;

		return mobileInfo;
	}	

}
