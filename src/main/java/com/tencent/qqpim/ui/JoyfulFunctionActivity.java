/*
 * Screen with three extra entries: a friend-map entry, a "friend who" web entry and a promoted
 * activity entry. initViews wires all three rows to one click listener. It shows the friend-map
 * row only when FriendMapGate allows it, and calls onDone to decide from the cached ActivityInfo
 * whether the activity row appears. The friend-map label and icon URL come from PreferenceStore,
 * and the icon is downloaded on the thread pool and posted back to the UI thread. Opening the
 * activity page rewrites its URL through either CloudParamUrlBuilder or buildUrlWithQuery before
 * handing it to BelnoNorWebViewActivity.
 */
package com.tencent.qqpim.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.smsstarter.SmsCleanupStarter;
import com.tencent.qqpim.cloud.command.BusinessActivityManager;
import com.tencent.qqpim.cloud.command.CloudParamUrlBuilder;
import com.tencent.qqpim.promotion.model.ActivityInfo;
import com.tencent.qqpim.common.flag.ChangeTracker;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.jumpcontroller.HyperlinkJumper;
import com.tencent.qqpim.jumpcontroller.PackContactStats;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.SyncConfig;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.friendmap.FriendMapActivity;
import com.tencent.belnonor.ui.friendmap.FriendMapGate;
import app.util.Md5Utils;
import com.tencent.qqpim.ui.wapview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicLong;

public class JoyfulFunctionActivity extends PimBaseActivity {

	private RelativeLayout activityRl;
	private RelativeLayout friendMapRl;
	private RelativeLayout friendWhoRl;

	private TextView activityTv;
	private TextView friendMapTv;

	private ImageView activityIconIv;
	private ImageView activityNewFlagIv;

	/**
	 * Last title and URL read from the cached activity. onDone only overwrites them when a cached
	 * activity exists, so an empty cache leaves the earlier values in place.
	 */
	private String activityTitle = null;
	private String activityUrl = null;

	private static final String TAG = JoyfulFunctionActivity.class
			.getSimpleName();

	private ImageView newFriendMapIv = null;

	/**
	 * Read once when the class loads; openWebUrlScheme encodes it for the friend-who entry.
	 */
	private final static String deviceId=SyncConfig.getWhoUrl();

	/**
	 * Does nothing for a null context. A null extras is replaced by an empty Bundle, so putExtras
	 * always gets a value.
	 */
	public static void start(Context context, Bundle extras) {
		if (context != null) {
			Intent i = new Intent();
			if (extras == null) {
				extras = new Bundle();
			}
			i.putExtras(extras);
			i.setClass(context, JoyfulFunctionActivity.class);
			context.startActivity(i);
		}
	}

	@Override
	protected void initData() {
		Logger.d(TAG, "initData");
		SmsCleanupStarter.start(getApplicationContext());
	}

	@Override
	protected void initViews() {
		// The layout must be set before the findViewById calls below and before initTopBar.
		setContentView(R.layout.joyful_function);
		initTopBar();

		friendMapRl = (RelativeLayout) findViewById(R.id.friend_map_rl);
		friendMapRl.setOnClickListener(clickListener);
		friendMapTv = (TextView) findViewById(R.id.friend_map_tv);
		newFriendMapIv = (ImageView) findViewById(R.id.new_fd_map);
		if (!FriendMapGate.shouldShowFriendMapTab()) {
			// 隐藏好友地图
			friendMapRl.setVisibility(View.GONE);
		} else {
			// 显示好友地图
			showFriendMapEntry();
		}

		friendWhoRl = (RelativeLayout) findViewById(R.id.friend_who_rl);
		friendWhoRl.setOnClickListener(clickListener);

		// 运营活动
		activityRl = (RelativeLayout) findViewById(R.id.activity_rl);
		// The activity row and its new flag start hidden; onDone at the end of this method makes
		// them visible only when there is something to show.
		activityRl.setVisibility(View.GONE);
		activityRl.setOnClickListener(clickListener);
		activityTv = (TextView) findViewById(R.id.activity_tv);
		activityIconIv = (ImageView) findViewById(R.id.activity_icon_iv);
		activityNewFlagIv = (ImageView) findViewById(R.id.activity_new_flag_iv);
		activityNewFlagIv.setVisibility(View.GONE);

		// 刷新运营活动
		onDone();
	}

	@Override
	protected void onUIInitFinished() {
		Logger.d(TAG, "onUIInitFinished");

	}

	private void showFriendMapEntry() {
		PreferenceStore settings = PreferenceStore.getInstance();
		friendMapRl.setVisibility(View.VISIBLE);
		// With the empty defaults, the layout's own text and icon stay when nothing was saved.
		String fdShowName = settings.getString("FD_M_SH_NA", "");
		String fdIconUrl = settings.getString("FD_M_SH_I_U", "");
		if (!TextUtils.isEmpty(fdShowName)) {
			friendMapTv.setText(fdShowName);
		}
		if (!TextUtils.isEmpty(fdIconUrl)) {
			loadIconBitmap(fdIconUrl);
		}
	}

	/**
	 * Downloads off the UI thread, with HttpDownloader keeping the response in memory. On success
	 * the bytes are decoded; a failed download, a null buffer or undecodable bytes leave the
	 * current icon unchanged.
	 */
	private void loadIconBitmap(final String url) {
		ThreadPoolManager.getInstance().postNormal(new Runnable() {

			@Override
			public void run() {
				HttpDownloader down = new HttpDownloader(
						JoyfulFunctionActivity.this);
				down.setInMemory(true);
				boolean flag = down.download(url, false, new AtomicLong(0));

				if (flag) {
					final byte[] bufferArray = down.getBuffer();
					if (bufferArray != null) {
						Bitmap dstBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.set_icon_sim);
						Bitmap srcBitmap = BitmapFactory.decodeByteArray(
								bufferArray, 0, bufferArray.length);
						// 下载内容无法解码为图片时不更新图标
						if (srcBitmap == null) {
							return;
						}
						final Bitmap bitmap;
						// set_icon_sim only serves as the size reference. Only heights are
						// compared, so a source with the same height but a different width is used
						// unscaled.
						if (dstBitmap.getHeight() != srcBitmap.getHeight()) {
							bitmap = Bitmap.createScaledBitmap(srcBitmap,
									dstBitmap.getWidth(), dstBitmap.getHeight(),
									false);
						} else {
							bitmap = srcBitmap;
						}
						// Views may only be changed on the UI thread, so the finished bitmap is
						// posted back.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ImageView iconIv = (ImageView) findViewById(R.id.fd_map_image_view);
								iconIv.setImageBitmap(bitmap);
							}

						});

					}
				}
			}

		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest extras.
		setIntent(intent);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// =================================初始化顶部条================================
	// ////////////////////////////////////////////////////////////////////////////////
	private final void initTopBar() {
		AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.joyful_function_top_bar);
		topBar.setTitleText(R.string.str_setting_joyful_function);
		topBar.setLeftImageView(true, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		}, R.drawable.topbar_back_def);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// =================================数据初始化================================
	// ///////////////////////////////////////////////////////////////////////////////
	/*
	 * 取得缓存的运营活动并刷新活动入口
	 */
	public void onDone() {
		// The entry is shown only when the platform is supported and both title and URL are
		// non-empty, and its new flag then follows ChangeTracker. Otherwise the row is hidden.
		Logger.d(TAG, "showActivity()");
		// 构造活动标题文字
		ActivityInfo activityInfo = BusinessActivityManager.getInstance()
				.getCachedActivity();

		if (activityInfo != null) {
			activityTitle = activityInfo.title;
			activityUrl = activityInfo.url;
		}

		if (PlatformInfo.isSupported()
				&& !TextUtils.isEmpty(activityTitle)
				&& !TextUtils.isEmpty(activityUrl)) {
			Logger.d(TAG, "展示运营活动");
			updateActivityEntry(true, ChangeTracker.getInstance().hasNewFlag(),
					activityTitle);
		} else {
			Logger.d(TAG, "不展示运营活动");
			updateActivityEntry(false, false, activityTitle);
		}

	}

	/**
	 * 更新活动入口显示情况
	 */
	public void updateActivityEntry(boolean showEntry, boolean newFlag,
			String title) {
		// When showEntry is false, title and newFlag are ignored.
		if (showEntry) {
			activityTv.setText(title);
			activityNewFlagIv.setVisibility(newFlag ? View.VISIBLE : View.GONE);
			activityRl.setVisibility(View.VISIBLE);
		} else {
			activityRl.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开运营活动页面
	 */
	public void openActivityPage() {
		// 统计：运营活动点击
		PerfStatsDelegate.recordCount(30279);
		// After the stats calls nothing happens when no activity is cached. Without a network only
		// a toast is shown, and the flags stay set.
		PackContactStats.reportUsage1();

		ActivityInfo activityInfo = BusinessActivityManager.getInstance()
				.getCachedActivity();

		if (activityInfo != null) {
			/**
			 * 如果没网更新失败提示用户
			 */
			if (!NetworkUtil.isNetworkAvailable(this)) {

				Toast.makeText(this, R.string.synccontact_network_tips,
						Toast.LENGTH_SHORT).show();

			} else {
				PackContactStats.reportUsage4();
				// Clearing both flags here keeps the marker from coming back on the next onDone.
				ChangeTracker.getInstance().setActivityFlag(false);
				ChangeTracker.getInstance().setNewFlag(false);
				String url = activityInfo.url;
				if (activityInfo.url != null) {
					String[] hasParam = activityInfo.url.split("\\|");
					// A URL of exactly three '|'-separated parts, such as "a|b|c", is built by
					// CloudParamUrlBuilder; anything else goes through buildUrlWithQuery.
					if (hasParam != null && hasParam.length == 3) {
						url = CloudParamUrlBuilder.getInstance().buildUrl(
								activityInfo.url);
					} else {
						url = buildUrlWithQuery(activityInfo.url);
						// A result ending in "p=" means no query was encoded, so the original URL
						// is opened unchanged.
						if (!TextUtils.isEmpty(url) && url.endsWith("p=")) {
							url = activityInfo.url;
						}
					}
				}

				Bundle bundle = new Bundle();
				bundle.putString("title", activityInfo.title);
				bundle.putString("url", url);
				bundle.putBoolean("show_more", activityInfo.showMore);
				bundle.putBoolean("jsenabled", true);
				bundle.putString("share_title", activityInfo.shareTitle);
				bundle.putString("share_descriptor",
						activityInfo.shareDescriptor);
				bundle.putString("icon_url", activityInfo.iconUrl);
				bundle.putString("share_url", activityInfo.shareUrl);
				BelnoNorWebViewActivity.start(this, bundle);
			}

		}
	}

	/**
	 * Splits at the first '?' and passes the query to HyperlinkJumper.buildQueryParams. It drops
	 * the first character of that result and replaces it with Md5Utils.toHex of its Base64 form,
	 * sent as the single p parameter. Example: "page" has no '?', and "page?" has nothing after
	 * it, so both give "page?p=", which openActivityPage treats as having no query. Empty or null
	 * input is returned as it is.
	 */
	private String buildUrlWithQuery(String url) {
		if (!TextUtils.isEmpty(url)) {
			String retUrl = null;
			int index = url.indexOf("?");
			String query = "";
			if (index != -1 && index != (url.length() - 1)) {
				retUrl = url.substring(0, index);
				query = url.substring(index + 1);
				query = HyperlinkJumper.buildQueryParams(query);
			} else {
				retUrl = url;
			}

			if (!TextUtils.isEmpty(query)) {
				try {
					// If the UTF-8 conversion throws, query keeps the trimmed text without
					// encoding.
					query = query.substring(1);
					Logger.e("JoyfulFunctionActivity", "query:" + query);
					query = Md5Utils.toHex(Base64Util.encode(query
							.getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// retUrl ends with '?' only when the input ended with '?', because the substring
			// before the first '?' leaves the '?' out.
			if (retUrl.charAt(retUrl.length() - 1) == '?') {
				retUrl += "p=" + query;
			} else {
				retUrl = retUrl + "?" + "p=" + query;
			}

			return retUrl;
		} else
			return url;
	}

	/**
	 * 事件监听器
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		// One listener serves all rows and dispatches by view id; unknown ids are ignored.
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.friend_map_rl: {
				// 好友地图
				PerfStatsDelegate.recordCount(30448);
				PackContactStats.reportUsage1();
				PackContactStats.reportUsage4();
				Intent intent = new Intent();
				intent.setClass(JoyfulFunctionActivity.this,
						FriendMapActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.friend_who_rl: {

				PerfStatsDelegate.recordCount(30771);
				openWebUrlScheme();
			}
				break;
			case R.id.activity_rl: {
				// 运营活动

				ChangeTracker.getInstance().setActivityFlag(false);
				activityNewFlagIv.setVisibility(View.GONE);
				openActivityPage();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a belnonor weburl link from the encoded deviceId and passes it to HyperlinkJumper. An
	 * empty encoding skips the jump, and any exception is only printed.
	 */
	private void openWebUrlScheme() {
		try {
			Logger.d(TAG, "header = " + "belnonor://weburl?url=");
			String encodeParam = encodeUrlParam(deviceId);
			if (!TextUtils.isEmpty(encodeParam)) {
				String url = "belnonor://weburl?url=" + encodeParam;
				Logger.d(TAG, "retUrl = " + url);
				HyperlinkJumper.handleUri(Uri.parse(url));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Keeps everything up to and including the first '?' and replaces the rest with Md5Utils.toHex
	 * of its Base64 form. With no '?' the index is -1, so the prefix is empty and the whole string
	 * is encoded. Returns null for empty input or an encoding failure.
	 */
	private String encodeUrlParam(String url) {
		String retUrl = null;
		try {
			if (!TextUtils.isEmpty(url)) {
				int index = url.indexOf("?");
				retUrl = url.substring(0, index + 1)
						+ Md5Utils.toHex(Base64Util.encode(url
								.substring(index + 1).getBytes("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retUrl;
	}

}
