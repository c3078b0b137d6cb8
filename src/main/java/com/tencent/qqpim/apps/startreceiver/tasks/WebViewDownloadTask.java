/*
 * Turns a web page's download request, carried in an Intent, into a queued app download. run reads
 * string extras from the Intent in mParam and stops when url is empty; otherwise it passes them to
 * handleDownloadRequest with nulls turned into empty strings. handleDownloadRequest takes one of
 * two branches. If extStr has a non-empty yyb_fuli, it builds an encoded payload for a direct
 * download. Otherwise it asks RecommendAppQuery for app details, falling back to SoftInfoProtocol
 * and then to the URL alone. The direct branch and both callbacks end in startDownloadApp, which
 * fills one DownloadItem, reports it and hands it to DownloadCenter.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import BELNONOR.AppDetailRequest;


import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.AppContext;
import app.prilelia.DownloadRequest;
import app.prilelia.ReportHeader;
import app.report2.ObteRelUsageReporter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.device.ConfigFacade;
import app.util.CodecUtils;
import app.util3.StringSanitizer;
import app.util4.FileSizeFormat;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.protocol.RecommendAppQuery;
import com.tencent.belnonor.apps.obterel.protocol.SoftInfoProtocol;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.common.sharknetwork.dao.GuidDao;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import network.NetworkChecker;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 通过webview去下载软件
 */
public class WebViewDownloadTask extends BgTaskBase {

	public static final int REQUEST_CLOUD_CHECK_REQ = 7008;
	private static final String TAG = "WebViewDownloadTask";

	public static final int REQUEST_CLOUD_CHECK_TIMEOUT = 3000;

	public WebViewDownloadTask(int PoolType, Object param) {
		super(PoolType, param);
	}

	@Override
	public void run() {
		Intent intent = null;
		// A non-Intent parameter throws ClassCastException, which is caught and logged, so intent
		// stays null and run returns without work.
		try {
			intent = (Intent) mParam;

		} catch (Throwable t) {
			t.printStackTrace();
			FileLog.logError(TAG, t.toString());
		}
		if (intent == null) {
			return;
		}
		String webUrl = intent.getStringExtra("weburl");
		String url = intent.getStringExtra("url");

		String pkgName = intent.getStringExtra("pkgName");
		String categorId = intent.getStringExtra("categoryId");
		String extStr = intent.getStringExtra("extStr");

		// No url means nothing to fetch or name, so the task ends; the other extras may be missing
		// and become empty strings on the call below.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		handleDownloadRequest(StringUtil.nullToEmpty(webUrl), StringUtil.nullToEmpty(url), StringUtil.nullToEmpty(pkgName),
				StringUtil.nullToEmpty(categorId), StringUtil.nullToEmpty(extStr));
	}

	/**
	 * strGsid decides the branch: it ends either as an encoded payload for a direct download or
	 * empty, which sends the request through the recommendation lookup.
	 */
	private void handleDownloadRequest(String webUrl, final String url, final String pkgName, final String categorId, String extStr) {
		FileLog.logInfo(TAG, "handleDownloadRequest(), url=" + url);

		String strGsid = "";
		// extStr中带有yyb_fuli时，编码出直接下载所需的附加信息
		if (!TextUtils.isEmpty(extStr)) {
			try {
				JSONObject extJ = new JSONObject(extStr);
				// getString throws JSONException when extStr is not JSON or lacks yyb_fuli; the
				// catch resets strGsid to empty, so the lookup branch runs.
				strGsid = extJ.getString("yyb_fuli");
				FileLog.logInfo(TAG, "startDownloadApp(), yybFuli=" + strGsid);

				if (!TextUtils.isEmpty(strGsid) ) {
					// A non-empty yyb_fuli only triggers this step and is then replaced by a
					// string. That string comes from serializing a DownloadRequest, whose header
					// holds the whole extStr and pkgName plus a fixed suffix, and passing the
					// bytes to CodecUtils.decryptBytesToString.
					DownloadRequest downloadRequest = new DownloadRequest();
					downloadRequest.header = new ReportHeader();
					downloadRequest.header.flowDown = Long.valueOf("5000105");
					downloadRequest.header.extraInfo = extStr;
					downloadRequest.header.deviceModel = pkgName + "_54";

					byte[] bout=downloadRequest.toByteArray();
					String outString = CodecUtils.decryptBytesToString(bout);
					strGsid=outString;

				}
			} catch (Exception e) {
				e.printStackTrace();
				strGsid = "";
			}

		} 
		if (TextUtils.isEmpty(strGsid)) {
		FileLog.logInfo(TAG, "wash");
		RecommendAppQuery query = new RecommendAppQuery();
		query.requestRecommendApp(webUrl, url, new RecommendAppQuery.RecommendCallback() {
			@Override
			public void onSuccess(RcmAppInfo appInfo) {
				FileLog.logInfo(TAG, "resultSuccess");
				int start = url.lastIndexOf("/");
				start = start < 0 ? 0 : start + 1;
				int end = url.indexOf("?");
				end = end < 0 ? url.length() : end;
				// Blank fields from the service are filled from the intent: title from the URL
				// name, packageName from pkgName and appName from categorId.
				if (TextUtils.isEmpty(appInfo.title)) {
					appInfo.title = url.substring(start, end);
				}
				if (TextUtils.isEmpty(appInfo.packageName)) {
					appInfo.packageName = pkgName;
				}
				if (TextUtils.isEmpty(appInfo.appName)) {
					appInfo.appName = categorId;
				}
				// Arguments map by position, so certSignature is passed as url, downloadUrl as
				// icon, appName as cid and description as extStr.
				startDownloadApp(appInfo.title, appInfo.packageName, appInfo.versionName, appInfo.fileSize, appInfo.certSignature, appInfo.downloadUrl, appInfo.appName, appInfo.description);
			}

			@Override
			public void onFailed() {
				FileLog.logInfo(TAG, "resultFail");
				int start = url.lastIndexOf("/");
				start = start < 0 ? 0 : start + 1;
				int end = url.indexOf("?");
				end = end < 0 ? url.length() : end;
				List<String> packs = new ArrayList<String>();
				packs.add(pkgName);
				// When the lookup fails, SoftInfoProtocol is asked about pkgName with the device
				// GUID. A non-null first entry supplies title, size, downloadUrl (as icon) and
				// description, while the page url becomes the download url.
				List<RcmAppInfo> infos = SoftInfoProtocol.getSoftInfo(packs, GuidDao.getInstance().getGuid());
				if (infos != null && infos.size() > 0) {
					RcmAppInfo appInfo = infos.get(0);
					if (appInfo != null) {
						startDownloadApp(appInfo.title, pkgName, "", appInfo.fileSize, url, appInfo.downloadUrl, categorId, appInfo.description);
						return;
					}
				}
				// The last resort uses only the URL name, pkgName and categorId; size 0 keeps the
				// mobile-data toast in startDownloadApp from showing.
				startDownloadApp(url.substring(start, end), pkgName, "", 0L, url, "", categorId, "");
			}
		});
		} else {
			FileLog.logInfo(TAG, "download direct");

			// Direct branch: the URL name becomes the title, a fixed recommend id string the cid,
			// and the encoded strGsid the extStr, which ends up in the item's extraInfo.
			int start = url.lastIndexOf("/");
			start = start < 0 ? 0 : start + 1;
			int end = url.indexOf("?");
			end = end < 0 ? url.length() : end;
			startDownloadApp(url.substring(start, end), pkgName, "", 0L, url, "", "5000105", 
					strGsid);
		}
	}

	/**
	 * Build download request from web content
	 */
	@SuppressWarnings("unused")
	private AppDetailRequest buildDownloadRequest(String simpleAppModel) {
		AppDetailRequest request = new AppDetailRequest();
		request.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
		request.content = simpleAppModel;
		return request;
	}

	/**
	 * Fills one DownloadItem and queues it as a high-priority task; its apkMd5 key uses the same
	 * formula the install and pause tasks recompute when they look for it.
	 */
	private void startDownloadApp(String title, String packageName, String versionName, long size, String url, String icon, String cid, String extStr) {
		FileLog.logInfo(TAG, "startDownloadApp(), title=" + title);
		FileLog.logInfo(TAG, "startDownloadApp(), packageName=" + packageName);
		FileLog.logInfo(TAG, "startDownloadApp(), versionName=" + versionName);
		FileLog.logInfo(TAG, "startDownloadApp(), size=" + size);
		FileLog.logInfo(TAG, "startDownloadApp(), url=" + url);
		FileLog.logInfo(TAG, "startDownloadApp(), icon=" + icon);
		FileLog.logInfo(TAG, "startDownloadApp(), cid=" + cid);

		// With no network only a toast is shown, and on a Google Play build a market search for
		// packageName opens instead; in both cases nothing is reported or queued.
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			showToast(AppContext.context.getString(R.string.synccontact_network_tips));
			return;
		}
		if (ConfigFacade.isGooglePlay()) {
			MarketLauncher.launchMarketSearch(AppContext.context, packageName);
			return;
		}
		boolean isWiFi = NetworkUtil.getNetworkType() == NetworkType.WIFI;
		FileLog.logInfo(TAG, "startDownloadApp(), isWiFi=" + isWiFi);
		List<DownloadItem> previewItems = new ArrayList<DownloadItem>();
		DownloadItem previewItem = new DownloadItem();
		// The key comes from packageName, then title, then a fixed name. For example, packageName
		// com.x.y with versionName 1.2 gives sanitizeName("com.x.y1.2.apk"), and an empty
		// versionName gives "com.x.y.apk".
		if (!StringUtil.isBlank(packageName)) {
			previewItem.apkMd5 = StringSanitizer.sanitizeName(packageName + versionName + ".apk");
		} else if (!StringUtil.isBlank(title)) {
			previewItem.apkMd5 = StringSanitizer.sanitizeName(title + versionName + ".apk");
		} else {
			previewItem.apkMd5 = StringSanitizer.sanitizeName("unknown.apk");
		}
		previewItem.fileSize = size;
		previewItem.appName = title;
		previewItem.packageName = StringUtil.nullToEmpty(packageName);
		previewItem.downloadUrl = url;
		previewItem.iconUrl = icon;
		previewItem.position = 0;
		// wifiOnly records whether the device is on Wi-Fi at this moment, and the mobile-data
		// toast below keys off that value.
		previewItem.wifiOnly = isWiFi;
		previewItem.paused = true;
		previewItem.autoInstall = true;
		previewItem.deleteApk = false;
		previewItem.sequence = 0;
		previewItem.viewStyle = RcmReportItem.DisplayStyle.CARD;
		previewItem.traceId = "";
		previewItem.scene = DownloadScene.MORE;
		previewItem.recoverMode = ObterelEntryScene.WEBVIEW;
        previewItem.recommendId = TextUtils.isEmpty(cid) ? "5000015" : cid;
        previewItem.salesId = "";
		previewItem.extraInfo = extStr;
		previewItems.add(previewItem);
		// Warns only when off Wi-Fi and the size is known; size is divided by 1024 before
		// formatting, so 5242880 is passed as 5120.
		if (!previewItem.wifiOnly && size > 0)
			showToast(AppContext.context.getString(R.string.obterel_download_under_gprs_wording, FileSizeFormat.formatSizeMinimal(size / 1024)));
		// Two usage records are filed for the same item, differing only in the first argument;
		// pageTitle, versionCode, sourceName and reportInfo are not set above.
		ObteRelUsageReporter.addObteRelItemLegacy(2, 3, previewItem.appName, previewItem.packageName, previewItem.pageTitle, previewItem.versionCode, previewItem.sourceName, true, false,
				previewItem.fileSize, previewItem.downloadUrl, previewItem.recommendId, previewItem.salesId, previewItem.extraInfo, previewItem.reportInfo);
		ObteRelUsageReporter.addObteRelItemLegacy(1, 3, previewItem.appName, previewItem.packageName, previewItem.pageTitle, previewItem.versionCode, previewItem.sourceName, true, false,
				previewItem.fileSize, previewItem.downloadUrl, previewItem.recommendId, previewItem.salesId, previewItem.extraInfo, previewItem.reportInfo);
		try {
			// Storage errors are only logged, and no toast is shown to the user.
			DownloadCenter.getInstance().addHighPriorityTasks(previewItems);
		} catch (StorageUnavailableException e) {
			e.printStackTrace();
			FileLog.logError(TAG, e.toString());
		} catch (InsufficientSpaceException e) {
			e.printStackTrace();
			FileLog.logError(TAG, e.toString());
		}
	}

	private void showToast(final String message) {
		// Posting to the main looper lets a caller on any thread show the toast on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(message, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return true;
	}

}
