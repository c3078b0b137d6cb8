/*
 * Runs the secure downloader at most once per calendar day, and only while a network is available.
 * checkDailyDownload compares the day and year of the stored last-run time with the current time.
 * On a new day it stores the current time before starting the downloader, so later calls that day
 * return early even if the download fails. The listener logs progress states and, on state 7,
 * saves the reported path to preferences.
 */
package com.tencent.belnonor.bll.download;

import android.content.Context;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.securedownload.sdk.download.DownloadFactory;
import com.tencent.securedownload.sdk.download.DownloadInfo;
import com.tencent.securedownload.sdk.download.DownloadItem;
import com.tencent.securedownload.sdk.download.DownloadListener2;
import com.tencent.securedownload.sdk.download.SecureDownloader;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Calendar;
import java.util.Iterator;

/**
 * starts the secure download sdk at most once a day
 */
public class DownloadLogic {
	public void checkDailyDownload(Context context) {
		if (context != null) {
			try {
				// A missing value reads as 0, the epoch, whose year never matches the current one,
				// so the first call always passes the date check.
				long lastDownloadTime = PreferenceStore.getInstance().getLong("L_R_D_T", 0L);
				Calendar lastDownloadCal = Calendar.getInstance();
				lastDownloadCal.setTimeInMillis(lastDownloadTime);
				int day1 = lastDownloadCal.get(Calendar.DAY_OF_YEAR);
				Calendar nowCal = Calendar.getInstance();
				int day2 = nowCal.get(Calendar.DAY_OF_YEAR);
				// True for a different day of year, or for the same day number in another year.
				// Example: day 45 last year against day 45 now still triggers a download.
				if (day1 != day2 || (day1 == day2 && lastDownloadCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR))) {
					if (NetworkUtil.isNetworkAvailable()) {
						// Written before the download starts, so a failed download is not retried
						// the same day; with no network nothing is written and a later call can
						// try again.
						PreferenceStore.getInstance().putLong("L_R_D_T", System.currentTimeMillis());
						downloadShortcut(context);
					}
				}
			} catch (Throwable e) {
				// Any throwable from the check or the downloader setup is printed and swallowed,
				// so the caller never sees it.
				e.printStackTrace();
			}
		}

	}

	private void resetState() {
	}

	private void downloadShortcut(Context context) {
		Logger.i("DownloadSdkLogic", "downloadShortcut");
		resetState();
		PerfStatsDelegate.recordCount(30443);
		// Each run creates a new downloader in foreground mode and follows its progress only
		// through the listener below.
		SecureDownloader downloader = DownloadFactory.create();
		downloader.init(context);
		downloader.setListener(listener);
		downloader.setBackground(false);
		downloader.start();
	}

	private final DownloadListener2 listener = new DownloadListener2() {
		@Override
		public void onResult(DownloadInfo info) {
			if (info != null) {
				switch (info.state) {
				case 1:
					Logger.i("DownloadSdkLogic", "STATUS_ALL_BEGIN");
					break;
				case 3:
					Logger.i("DownloadSdkLogic", "STATUS_GET_CMD_RESULT");
					if (info.pendingItems != null && info.pendingItems.size() > 0) {
						Iterator<DownloadItem> it = info.pendingItems.iterator();
						while (it.hasNext()) {
							Logger.i("DownloadSdkLogic", "need download app = " + it.next().appName);
						}

						PerfStatsDelegate.recordCount(30444);
					}
					break;
				case 6:
					Logger.i("DownloadSdkLogic", "STATUS_SINGLE_FINSH appName = " + info.url);
					break;
				case 8:
					Logger.i("DownloadSdkLogic", "STATUS_ALL_FINISH");
					break;
				case 7:
					// The only state whose data is kept; the other handled states just log or
					// record a count.
					PreferenceStore.getInstance().putString("I_C_R_S_T_G_U_P", info.path);
					break;
				default:
					break;
				}
			}
		}
	};
}
