/*
 * Hosts one recommendation topic screen. start packs a TopicInfo and an Origin code into the
 * intent, and onCreate reads them back and picks a list, grid or card fragment by topic type.
 * Every fragment gets the same TaskController. Through it the fragments start, pause or open
 * downloads, launch or install apps, set the top bar title, add further fragments and post work to
 * the main thread. Most controller calls made after the activity starts finishing return 65537 and
 * do nothing. Click reports combine each item with the topic and origin kept in fields from
 * onCreate.
 */
package com.tencent.belnonor.apps.recommamd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import com.tencent.qqpim.apps.obterel.download.exception.InstallException;
import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.belnonor.apps.obterel.util.PackageNameFilter;
import com.tencent.qqpim.sdk.config.SyncConfig;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.stat.ReportDelegate;
import com.tencent.qqpim.sdk.stat.SoftInstallReportHelper;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.belnonor.common.software.MarketLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppRecommendActivity extends FragmentActivity {
	public static final String TOPIC_EXTRA = AppRecommendActivity.class.getSimpleName() + "_extras_topic";
	public static final String FROM_EXTRA = AppRecommendActivity.class.getSimpleName() + "_extras_from";
	private TopicInfo topic;
	private Origin from;
	private AndroidLTopbar topBar;
	/**
	 * Shared by every fragment of this screen; each int method returns 0 when it acted and a
	 * non-zero code otherwise, so callers must check the result rather than assume the action
	 * happened.
	 */
	private TaskController callback = new TaskController() {

		@Override
		public int startDownload(final RecommendItem item, final boolean oper) {
			if (item == null || item.getAppInfo() == null) {
				return 65537;
			}
			final AppInfo info = item.getAppInfo();
			// When oper is true the call pauses the running download, found by the item's apk
			// path, instead of starting one; otherwise a new task is queued.
			if (oper) {
				List<String> urls = new ArrayList<String>();
				urls.add(item.getApkPath());
				DownloadCenter.getInstance().pauseTasks(null, urls);
			} else {
				// With the test-server flag set, no download is queued; the market search result
				// alone decides between 0 and 65537.
				if (SyncConfig.getTestServer()) {
					boolean res = MarketLauncher.launchMarketSearch(AppRecommendActivity.this, info.packageName);
					return res ? 0 : 65537;
				}
				try {
					List<SoftItem2> items = new ArrayList<SoftItem2>();
					SoftItem2 task = createDownloadTask(info, item.getPosition(), item.getViewMode());
					// Off Wi-Fi the task is still queued; the user only gets a toast naming the
					// size, where info.size is taken as kilobytes, e.g. 2048 becomes 2,097,152
					// bytes.
					task.isWifi = NetworkUtil.getNetworkType() == NetworkType.WIFI;
					items.add(task);
					if (!task.isWifi) {
						String wording = getResources().getString(R.string.obterel_download_under_gprs_wording,
								Formatter.formatFileSize(AppRecommendActivity.this, info.size * 1024L));
						cancelTask(wording);
					}
					DownloadCenter.getInstance().addNormalTasks(items);
				} catch (DownloadException e) {
					e.printStackTrace();
					return 65539;
				} catch (InstallException e) {
					e.printStackTrace();
					return 65538;
				}
			}
			return 0;
		}

		@Override
		public int stopDownload(RecommendItem item, boolean useSys) {
			if (item == null || item.getAppInfo() == null) {
				return 65537;
			}
			final AppInfo info = item.getAppInfo();
			// useSys opens the installed app through its launch intent; otherwise the downloaded
			// APK in the download directory is handed to the package installer view. Any exception
			// while starting either is caught and turned into 65537.
			if (useSys) {
				try {
					PackageManager pm = getPackageManager();
					Intent intent = pm.getLaunchIntentForPackage(info.packageName);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					return 65537;
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String path = DownloadCenter.getInstance().getDownloadDir() + File.separator + item.getApkPath();
					intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					return 65537;
				}
			}
			return 0;
		}

		@Override
		public int attachFragment(Fragment fragment, boolean animation) {
			if (isFinishing()) {
				return 65537;
			}
			// showFragment adds on top of the current fragment rather than replacing it.
			showFragment(fragment, animation);
			return 0;
		}

		@Override
		public int postTask(Runnable r, int delay) {
			if (isFinishing()) {
				return 65537;
			}
			// The handler field is declared after this controller, but it is only read when a
			// method runs, by which time construction has set it.
			if (delay <= 0) {
				handler.post(r);
			} else {
				handler.postDelayed(r, delay);
			}
			return 0;
		}

		@Override
		public int queryTaskId(String title) {
			if (isFinishing()) {
				return 65537;
			}
			// A null or empty title becomes "", so the top bar is cleared instead of keeping the
			// previous text.
			if (TextUtils.isEmpty(title)) {
				title = "";
			}
			topBar.setTitleText(title);
			return 0;
		}

		@Override
		public void cancelTask(final String msg) {
			// Goes through postTask so the toast is shown on the main thread even when called from
			// a background thread, and is dropped once the activity is finishing.
			postTask(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(msg, Toast.LENGTH_SHORT);
				}
			}, 0);
		}

		@Override
		public void handleAppClick(final RecommendItem item) {
			postTask(new Runnable() {
				@Override
				public void run() {
					// Runs later on the main thread; info is used without a null check, so the
					// item must carry an AppInfo.
					RecommendItem.ReportAction action = item.getAction();
					AppInfo info = item.getAppInfo();
					// A digit-only string such as "123" gives 123; anything else, such as "1.2" or
					// an empty value, gives -1.
					int versionCode = !TextUtils.isEmpty(info.versionCode) && TextUtils.isDigitsOnly(info.versionCode) ? Integer.parseInt(info.versionCode) : -1;
					// INSTALL reports the start of an install with the APK path, list position,
					// view mode, origin and topic id; PRE_DOWNLOAD records only a counter;
					// DOWNLOAD and PRESENT each send a soft event, with first argument 1 and 2
					// respectively, and then, like any remaining action, a named stat.
					if (action == RecommendItem.ReportAction.INSTALL) {
						String path = DownloadCenter.getInstance().getDownloadDir() + File.separator + item.getApkPath();
						SoftInstallReportHelper.beginInstall2(info.packageName, info.downloadUrl, versionCode, path, SoftItem2.SourceType.TOPIC, 3, 0,
								item.getPosition(), item.getViewMode(), from, topic.topicId);
						PerfStatsDelegate.recordNamed(action.getCode(), item.buildStatString(from, topic));
					} else if (action == RecommendItem.ReportAction.PRE_DOWNLOAD) {
						PerfStatsDelegate.recordCount(action.getCode());
					} else {
						if (action == RecommendItem.ReportAction.DOWNLOAD) {
							PerfStatsDelegate.recordCount(0x7800);
							PerfStatsDelegate.recordCount(0x78fa);
							PerfStatsDelegate.recordCount(0x78be);
							ReportDelegate.reportSoftEvent(1, 8, info.name, info.packageName,
									info.downloadUrl, versionCode, info.certMd5, true, false,
									(int) (info.size * 1024L), info.iconUrl);
						} else if (action == RecommendItem.ReportAction.PRESENT) {
							ReportDelegate.reportSoftEvent(2, 8, info.name, info.packageName,
									info.downloadUrl, versionCode, info.certMd5, true, false,
									(int) (info.size * 1024L), info.iconUrl);
						}
						PerfStatsDelegate.recordNamed(action.getCode(), item.buildStatString(from, topic));
					}
				}
			}, 0);
		}
	};
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Does nothing when topic or from is null; the origin travels as its int code and is turned
	 * back by Origin.fromCode.
	 */
	public static void start(Context ctx, TopicInfo topic, Origin from) {
		if (topic == null || from == null) {
			return;
		}
		Intent intent = new Intent(ctx, AppRecommendActivity.class);
		intent.putExtra(TOPIC_EXTRA, topic);
		intent.putExtra(FROM_EXTRA, from.getCode());
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored from saved state; a fresh one with the callback is added below.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PerfStatsDelegate.recordCount(0x78bf);
		Intent intent = getIntent();
		// Without a topic extra there is nothing to show, so the activity closes before any layout
		// is set.
		if (intent == null || intent.getParcelableExtra(TOPIC_EXTRA) == null) {
			finish();
			return;
		}
		topic = intent.getParcelableExtra(TOPIC_EXTRA);
		// A missing origin extra falls back to DEFAULT_CODE, which is INIT.
		from = Origin.fromCode(intent.getIntExtra(FROM_EXTRA, Origin.DEFAULT_CODE));
		setContentView(R.layout.layout_apprcmd_activity);
		topBar = (AndroidLTopbar) findViewById(R.id.rcmd_top_bar);
		topBar.setTitleText(topic.title);
		topBar.setBackgroundTransparent(false);
		topBar.setTitleVisible(true);
		topBar.setLeftImageViewVisible(true);
		topBar.setLeftImageView(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isFinishing()) {
					finish();
				}
			}
		}, R.drawable.topbar_back_def);
		
		Fragment fragment = null;
		// Type 2 gets the linear list, 4 the grid, and 8 as well as any unknown type the card
		// pager, so every topic shows some fragment.
		switch (topic.topicType) {
			case 2 :
				fragment = RcmdLinearFragment.newInstance(topic, callback);
				break;
			case 4 :
				fragment = RcmdGridFragment.newInstance(topic, callback);
				break;
			case 8 :
				fragment = TopicCardFragment.newInstance(topic, callback);
				break;
			default:
				fragment = TopicCardFragment.newInstance(topic, callback);
				break;
		}
		showFragment(fragment, false);
	}

	/**
	 * The flag sets no animation; it only decides whether the transaction goes on the back stack,
	 * so back pops a fragment added with true, while one added with false stays until the activity
	 * closes.
	 */
	private void showFragment(Fragment fragment, boolean animate) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.rcmd_fragment, fragment);
		if (animate) {
			ft.addToBackStack(fragment.getClass().getSimpleName());
		}
		ft.commit();
	}

	/**
	 * Builds the download record for one app from its AppInfo, tagged with the topic id and TOPIC
	 * source so later reports tie back to this screen.
	 */
	private SoftItem2 createDownloadTask(AppInfo info, int position, RecommendItem.ViewMode mode) {
		SoftItem2 item2 = new SoftItem2();
		// The task key is package name plus download URL plus ".apk", passed through
		// PackageNameFilter.
		item2.taskKey = PackageNameFilter.filterPackageName(info.packageName+ info.downloadUrl + ".apk");
		item2.totalSize = info.size * 1024L;
		item2.title = info.name;
		item2.softId = info.packageName;
		item2.iconUrl = info.iconUrl;
		item2.summary = info.description;
		item2.versionName = info.versionName;
		// Only installType 1 turns off installing after download; every other value, including 0,
		// installs.
		if (info.installType != 1) {
			item2.needInstall = true;
		} else {
			item2.needInstall = false;
		}
		item2.retryCount = info.retryCount;
		item2.resumable = true;
		item2.paused = false;
		// Unlike the click reports, a non-numeric versionCode becomes 0 here, not -1.
		item2.versionCode = !TextUtils.isEmpty(info.versionCode) && TextUtils.isDigitsOnly(info.versionCode) ? Integer.parseInt(info.versionCode) : 0;
		item2.url = info.downloadUrl;
		item2.md5 = info.md5;
		item2.position = position;
		item2.layoutType = mode;
		item2.extraInfo = topic.topicId;
		item2.layoutType = mode;
		item2.source = SoftItem2.SourceType.TOPIC;
		return item2;
	}
	
	/**
	 * Where the screen was opened from; its code is passed in the intent and included in click
	 * reports.
	 */
	public enum Origin {
		INIT(0), BANNER(1), RECOVER(2), MAINUI(3), SYNC_RESULT(4), MIUI_SOFT(5), BELNONOR_SECURE(6), MIUI_MAIN(7);
		
		final int code;
		static final int DEFAULT_CODE = INIT.getCode(); 
		
		Origin(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
		
		/**
		 * Any code outside 0 to 7, e.g. 9 or -1, maps to INIT, so a bad intent extra never fails.
		 */
		public static Origin fromCode(int code) {
			switch (code) {
				case 0:
					return INIT;
				case 1:
					return BANNER;
				case 2:
					return RECOVER;
				case 3:
					return MAINUI;
				case 4:
					return SYNC_RESULT;
				case 5:
					return MIUI_SOFT;
				case 6:
					return BELNONOR_SECURE;
				case 7:
					return MIUI_MAIN;
				default:
					return INIT;
			}
		}
	}
}
