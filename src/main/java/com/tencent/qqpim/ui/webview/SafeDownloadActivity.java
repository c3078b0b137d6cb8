/*
 * Turns a download link handed over by a web view into an app download. initData2 checks the
 * intent's data URI and origin extra, then handleDownloadRequest sends a SafeDownloadRequest
 * carrying the URL and client info over SharkNetwork. DownloadCallback receives the reply. It
 * either starts a download from the returned app info or falls back to a file name cut from the
 * URL itself, and both routes go through startDownloadApp, which builds a single DownloadItem for
 * DownloadCenter. The activity finishes after the reply has been handled.
 */
package com.tencent.qqpim.ui.webview;

import BELNONOR.SafeDownloadRequest;
import BELNONOR.SafeDownloadResponse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.recommend.object.RecommendItem;
import com.tencent.qqpim.apps.softbox.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import com.tencent.qqpim.apps.softbox.download.exception.DownloadTaskException;
import com.tencent.qqpim.apps.softbox.download.object.DownloadEntry;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.qqpim.apps.softbox.download.object.DownloadSource;
import com.tencent.qqpim.apps.softbox.helper.FileNameHelper;
import com.tencent.qqpim.apps.softbox.protocol.ProtocolHelper;
import shark.SharkCallback;
import com.tencent.qqpim.common.sharknetwork.api.SharkNetwork;
import com.tencent.qqpim.sdk.config.channel.ChannelConfig;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.ui.utils.FileSizeUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.MarketUtil;
import com.tencent.wscl.wslib.platform.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 安全下载器
 */
public class SafeDownloadActivity extends PimBaseActivity {
	
	public static final String TAG = SafeDownloadActivity.class.getSimpleName();
	/**
	 * Intent中intent相关请求信息
	 */
	public static final String EXTRA_FROM = SafeDownloadActivity.class
			.getName() + ".extras.from";

	@Override
	protected void initData2() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		Uri uri = intent.getData();
		Logger.i(TAG, "initData(), uri=" + uri);
		if (uri == null) {
			finish();
			return;
		}

		// Only the value "webview" sends a request; any other value, or a missing extra, sends
		// nothing and does not finish the activity here.
		String from = intent.getStringExtra(EXTRA_FROM);
		Logger.i(TAG, "initData(), from=" + from);
		if ("webview".equals(from)) {
			handleDownloadRequest(uri.toString());
		}
	}
	
	private void handleDownloadRequest(String url) {
		Logger.i(TAG, "handleDownloadRequest(), url=" + url);
		SharkNetwork networkManager = SharkNetwork.getInstance();
		// The empty SafeDownloadResponse gives the network layer the type to decode the reply
		// into, and the callback receives this activity only through a weak reference.
		networkManager.sendRequest(7008, buildRequest(url), new SafeDownloadResponse(), new DownloadCallback(url, this), 3000L);
	}
	
	class DownloadCallback implements SharkCallback {
		
		/**
		 * Weak so that a pending request does not keep a closed activity in memory; onFinish
		 * checks it before doing anything.
		 */
		private final WeakReference<Activity> activityRef;
		private final String url;

		public DownloadCallback(String url, Activity activity) {
			this.url = url;
			this.activityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void onFinish(int seqNo, int cmdId, int retCode, int errorCode,
				PrileLia response) {
			Logger.i(TAG, "onFinish(), retCode = " + retCode);
			
	    	Activity activity = activityRef.get();
	    	if (activity == null || activity.isFinishing()) {
	    		return;
	    	}

			// Only the full success chain uses the server's data: retCode 0, a
			// SafeDownloadResponse, ret 0, and app info with a non-empty package name or app name.
			// Every other outcome goes to handleError.
			if (retCode == 0) {
				if (response != null && response instanceof SafeDownloadResponse) {
					SafeDownloadResponse result = (SafeDownloadResponse) response;
					Logger.i(TAG, "onFinish(), result.ret=" + result.ret);
					
					if (result.ret == 0) {
						if (result.appInfo != null
								&& (!StringUtils.isEmpty(result.appInfo.packageName) || !StringUtils
										.isEmpty(result.appInfo.appName))) {
							// 拉取到了包名或Title，开始下载
							String title = result.appInfo.appName;
							String packageName = result.appInfo.packageName;
							String version = result.appInfo.versionName;
							long size = result.appInfo.fileSize;
							String icon = result.iconUrl;

							startDownloadApp(title, packageName, version, size, url, icon);
						} else {
							handleError();
						}
					} else {
						handleError();
					}
				} else {
					handleError();
				}
			} else {
				handleError();
			}
			
			// Runs after either branch, so the activity closes whether the server data or the URL
			// fallback was used.
			if (!SafeDownloadActivity.this.isFinishing()) {
				SafeDownloadActivity.this.finish();
			}
		}
		
		/**
		 * 发生错误，伪造下载应用对象
		 */
		private void handleError() {
			Logger.e(TAG, "handleError(), URL=" + url);
			if (!StringUtils.isEmpty(url)) {
				int end = url.indexOf("?");
				if (end < 0) {
					end = url.length();
				}
				// 文件名取查询参数之前的最后一个"/"之后的部分
				int start = url.lastIndexOf("/", end - 1);
				if (start < 0) {
					start = 0;
				} else {
					start++;
				}
				
				String name = url.substring(start, end);
				final String title = name;
				// The fallback has no package, version, size or icon, so startDownloadApp names
				// the file from the title and shows no size warning.
				final String packageName = "";
				final String version = "";
				final long size = 0;
				final String url0 = url;
				final String icon = "";
				startDownloadApp(title, packageName, version, size, url0, icon);
			}
		}
		
	}
	
	/**
	 * The request carries only the raw URL and the client info from ProtocolHelper.
	 */
	private SafeDownloadRequest buildRequest(String url) {
		SafeDownloadRequest request = new SafeDownloadRequest();
		request.clientInfo = ProtocolHelper.getClientInfo();
		request.url = url;
		return request;
	}
	
	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}
	
	private void startDownloadApp(String title, String packageName, String version, long size, String url, String icon) {
		Logger.i(TAG, "startDownloadApp(), title=" + title);
		Logger.i(TAG, "startDownloadApp(), packageName=" + packageName);
		Logger.i(TAG, "startDownloadApp(), versionName=" + version);
		Logger.i(TAG, "startDownloadApp(), size=" + size);
		Logger.i(TAG, "startDownloadApp(), url=" + url);
		Logger.i(TAG, "startDownloadApp(), icon=" + icon);
		
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.synccontact_network_tips));
			return;
		}
		
        // Market channel builds open the store's detail page for the package name instead of
        // downloading; on the fallback path that name is empty.
        if (ChannelConfig.isMarketChannel()) {
	    	MarketUtil.openAppDetail(this, packageName);
	    	return;
		}

		// 获取网络类型
		boolean isWiFi = NetworkUtil.getNetworkType() == NetworkType.WIFI;
		Logger.i(TAG, "startDownloadApp(), isWiFi=" + isWiFi);
		// 构建DownloadItem
		List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
		DownloadItem downloadItem = new DownloadItem();
		// The file name prefers the package name, then the title, each followed by the version.
		// For example, package com.example.app with version 1.2 gives com.example.app1.2.apk
		// before FileNameHelper processes it.
		if (!StringUtils.isEmpty(packageName)) {
    		downloadItem.fileName = FileNameHelper.getFileName(packageName + version + ".apk");
    	} else if (!StringUtils.isEmpty(title)) {
    		downloadItem.fileName = FileNameHelper.getFileName(title + version + ".apk");
    	} else {
    		downloadItem.fileName = FileNameHelper.getFileName("unknown.apk");
    	}
		downloadItem.fileSize = size;
		downloadItem.appName = title;
		downloadItem.packageName = packageName;
		downloadItem.downloadUrl = url;
		downloadItem.iconUrl = icon;
		downloadItem.progress = 0;
		downloadItem.downloadInWifi = isWiFi;
		downloadItem.autoInstall = true;
		downloadItem.showNotification = true;
		downloadItem.silent = false;
		downloadItem.position = 0;
		downloadItem.displayType = RecommendItem.DisplayType.CARD;
		downloadItem.categoryId = "";
		downloadItem.entry = DownloadEntry.MORE;
		downloadItem.source = DownloadSource.WEBVIEW;
		downloadItem.businessId = "5000015";
		downloadItem.extra = "";
		downloadItems.add(downloadItem);

		// Off Wi-Fi, a warning shows the formatted size, but only when the size is known, that is
		// above zero.
		if (!downloadItem.downloadInWifi) {
            if (size > 0) {
            	String sizeString = FileSizeUtil.formatSize(size);
                showToast(getString(R.string.obterel_download_under_gprs_wording, sizeString));
            }
        }
        try {
			// Both exception types end in the same failure toast, and the callback still finishes
			// the activity afterwards.
			DownloadCenter.getInstance().startDownload(downloadItems);
		} catch (DownloadException e) {
			e.printStackTrace();
			showToast("下载失败");
		} catch (DownloadTaskException e) {
			e.printStackTrace();
			showToast("下载失败");
		}
	}
	
	/**
	 * Posts to the UI thread so that it can be called from whichever thread runs the network
	 * callback.
	 */
	private void showToast(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(str, 0);
			}
		});
	}

}
