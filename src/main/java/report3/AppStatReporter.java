/*
 * Reports the device's installed app list to the server. execute starts an asynchronous guid
 * lookup and returns true at once, so true only means the lookup was started. The upload happens
 * inside the callback: buildRequest joins the base class's cached CommInfo with the entries from
 * collectAppList. The request is then packed into a UniPacket, encrypted with EncryptTool's
 * default key and passed to sendData. A blank guid, or a null at any later step, ends the callback
 * quietly with nothing sent.
 */
package report3;

import BELNONOR.AppPackageInfo;
import BELNONOR.AppStatRequest;
import BELNONOR.CommInfo;

import android.content.Context;

import app.AppContext;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.jce.wup.UniPacket;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import obterel.scan.AppInfoProcessor;

/**
 * 上报应用的统计数据<br>
 */
public class AppStatReporter extends StatReporter {

	public AppStatReporter(Context context) {
		super(context);
	}

	@Override
	public boolean execute() {
		return uploadAppStat();
	}
	
	/**
	 * 上传应用安装列表到服务端
	 */
	private boolean uploadAppStat() {
		
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {

				if (StringUtil.isBlank(guid)) {
					return;
				}

				AppStatRequest appStat = buildRequest(guid);
				if (appStat == null) {
					return;
				}

				UniPacket httpRequest = new UniPacket(true);
				httpRequest.setEncodeName("UTF-8");
				// The servant "syncm", the function "SetAppStatis" and the "req" key name the call
				// inside the packet; sendData receives the same function name but only logs it.
				httpRequest.setRequestId(1);
				httpRequest.setServantName("syncm");
				// 设置统计方法名称
				httpRequest.setFuncName("SetAppStatis");
				httpRequest.put("req", appStat);

				byte[] tmpData = httpRequest.encode();
				if (tmpData == null) {
					return;
				}

				final byte[] vEncryptData = EncryptTool.encryptBytesWithDefaultKey(tmpData);
				if (vEncryptData == null) {
					return;
				}
				
				// 发送数据
				sendData(vEncryptData, "SetAppStatis");
			}			
		});

		return true;
	}	
	
	private AppStatRequest buildRequest(String guid) {
		AppStatRequest appStat = new AppStatRequest();
		CommInfo comm = constructComm2(guid);
		if (comm != null) {
			appStat.comm = comm;
		} else {
			// Without a CommInfo no request is built at all, and the callback checks for this
			// null.
			return null;
		}
		appStat.appList = collectAppList(context);
		return appStat;
	}	

	public ArrayList<AppPackageInfo> collectAppList(Context context) {

		ArrayList<AppPackageInfo> appInfo = new ArrayList<AppPackageInfo>();

		// The scan uses the app-wide AppContext.context, while the filtering processor below gets
		// the context passed in.
		List<LocalAppInfo> appList = (new LocalAppScanner(AppContext.context))
				.getAppList(true, false, false, false, false);
		AppInfoProcessor lp = new AppInfoProcessor(context, false);
		lp.setAppList(appList);
		
		List<LocalAppInfo> list = lp.fetchAppList(false, true, false);
		// A null filtered list still yields an empty, non-null list, so the request always carries
		// an app list.
		if (list == null) {
			return appInfo;
		}

		for (LocalAppInfo onelocalApp : list) {
			// A missing package name, signature or version becomes an empty string, so each app in
			// the filtered list yields exactly one entry even when its data is partial.
			String apkPackageName = "";
			String appSign = "";
			String versionName = "";

			if (onelocalApp.getPackageName() != null) {
				apkPackageName = onelocalApp.getPackageName();
			}

			if (onelocalApp.getSignature() != null) {
				appSign = onelocalApp.getSignature();
			}
			
			if (onelocalApp.getVersionName() != null) {
				versionName = onelocalApp.getVersionName();
			}
			
			AppPackageInfo appInfoOnce = new AppPackageInfo(apkPackageName, appSign, versionName);
			appInfo.add(appInfoOnce);
		}

		return appInfo;
	}
}
