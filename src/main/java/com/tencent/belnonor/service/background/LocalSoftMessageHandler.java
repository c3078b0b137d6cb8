/*
 * Tracks the installed apps for a client of the background service and answers its requests for
 * that list. handleMessage takes only what 8206 and dispatches on arg1: 1 and 5 switch the service
 * on and off, 2, 3 and 4 patch the list when a package is installed, updated or removed, and 100
 * and 101 ask for the list. scanState links the two sides: a request replies at once when a scan
 * has finished, otherwise it sets pendingReply and, if no scan is running, starts
 * requestLocalData, whose background thread calls replyPendingRequest when done. The lists are
 * only changed under the class lock, which the scan thread shares.
 */
package com.tencent.belnonor.service.background;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.notification.NotificationOpenAppActivity;
import com.tencent.belnonor.common.software.AppListCache;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftInstallInfoEntity;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftInstallReportInfoDao;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.alarm2.NotificationHelper;
import app.AppContext;
import clean.RubbishCleaner;
import executor.BackgroundExecutor;
import game.cache.NormeRiaCache;
import game.cache.NormeRiaEntry;
import app.notice.AppInstallNotice;
import app.notice.AppNoticeCache;
import app.notice.AppNoticeInfo;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import app.shortcut.DoctorShortcutHelper;
import app.splash2.SplashManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 本地软件（状态为已安装的）
 */
public class LocalSoftMessageHandler extends BackgroundServer {

	/**
	 * Set by arg1 1, 100 and 101 and cleared by 5; while false, install and removal messages are
	 * ignored, though updates (arg1 3) are still applied.
	 */
	private boolean serviceEnabled;
	/**
	 * localApps holds the scanner's result list; allLocalApps collects the extra list the scan
	 * fills. allLocalApps is replaced on every scan and emptied by arg1 5.
	 */
	private List<LocalAppInfo> localApps = Collections.synchronizedList(new ArrayList<LocalAppInfo>());
	List<LocalAppInfo> allLocalApps = Collections.synchronizedList(new ArrayList<LocalAppInfo>());
	// 1: 需要扫描, 2: 扫描中, 3: 扫描完成
	private int scanState = 1;
	/**
	 * True while a client request waits for a scan to finish; replyPendingRequest sends the reply
	 * and clears it.
	 */
	private boolean pendingReply;
	/**
	 * Set by a waiting arg1 101 request so the delayed reply appends allLocalApps; it stays set
	 * until such a reply is sent, so a 100 that waits on the same scan also gets the combined
	 * list.
	 */
	private boolean hasExtraApps;
	private LocalAppScanner localAppScanner;

	public LocalSoftMessageHandler() {
		localAppScanner = new LocalAppScanner(AppContext.context);
	}

	@Override
	public void handleMessage(Message msg) {
		// Null messages and any other message code are dropped.
		if (msg == null || msg.what != 8206) {
			return;
		}
		switch (msg.arg1) {
		case 1:
			serviceEnabled = true;
			// A running or finished scan is not restarted, so repeated enables cost nothing; any
			// state but 2 and 3 starts a scan.
			if (scanState != 3 && scanState != 2) {
				scanState = 2;
				requestLocalData();
			}
		   break;
		case 5:
			// Disabling drops the cached data and resets to state 1, so the next request rescans;
			// a scan already running still publishes its lists when it ends, but leaves the state
			// at 1.
			serviceEnabled = false;
			scanState = 1;
			synchronized (LocalSoftMessageHandler.class) {
				localApps.clear();
				allLocalApps.clear();
			}
			AppListCache.getInstance().clear();
			break;
		case 2:
			if (!serviceEnabled) {
				return;
			}
			// msg.obj must carry the package name as a String.
			String installedPkgName = (String) msg.obj;
			LocalAppInfo localApp = new LocalAppInfo();
			localApp.setPackageName(installedPkgName);
			PackageInfo packageInfo = null;
			try {
			    // If the lookup fails, for instance because the package is already gone,
			    // packageInfo stays null and only the bare entry holding the package name is
			    // stored below.
			    packageInfo = AppContext.context.getPackageManager().getPackageInfo(installedPkgName, PackageManager.GET_ACTIVITIES);
			} catch(Exception e) {
				FileLog.logDebug("ObterelLocalSoftServer", e.getMessage());
			}
			if (packageInfo != null) {
				Drawable drawable = localAppScanner.getAppIcon(installedPkgName);
				// Apps the scanner has no icon for get the platform's default app icon.
				if (drawable == null) {
					Bitmap bitmap = BitmapFactory.decodeResource(AppContext.context.getResources(),
						  android.R.drawable.sym_def_app_icon);
					drawable = new BitmapDrawable(AppContext.context.getResources(), bitmap);
				}
				localApp.setIcon(drawable);
				CharSequence label = null;
				try {
				   label = AppContext.context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (label == null) {
					localApp.setAppName("");
				} else {
					localApp.setAppName(label.toString().trim());
				}
				localApp.setPackageName(packageInfo.packageName);
				localApp.setVersionName(packageInfo.versionName);
				// The version code is kept in the uid field; arg1 3 compares it to decide whether
				// an update is newer.
				localApp.setUid(packageInfo.versionCode);
				if (packageInfo.applicationInfo != null && !TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)) {
					File appFile = new File(packageInfo.applicationInfo.sourceDir);
					if (appFile.exists()) {
						// Size is the APK file length in KB with integer division, e.g. 2,560,000
						// bytes / 1024 = 2500.
						localApp.setSize(appFile.length() / 1024);
					}
				}
				AppListCache.getInstance().refreshAppInfo(localApp);
				RubbishCleaner.getInstance().setAppListChanged(true);
				if(SplashManager.lastPkgName.equals(installedPkgName)){
					SoftUseUploadController.reportCount(33132, false);
				}
				// Both notice handlers run only when the package resolved, so they see a filled-in
				// name and icon.
				handleAppNotice(localApp);
                handleNormeRia(localApp);
			}
			synchronized (LocalSoftMessageHandler.class) {
				//替换先前的
				localApps.remove(localApp);
				localApps.add(localApp);
				// State 1 makes the next 100 or 101 request start a full scan instead of replying
				// from this patched list.
				scanState = 1;
			}
			break;
		case 3:
			// Updates run even while the service is disabled, and unlike installs they never add
			// an entry: a package not already listed stays out.
			String updatedPkgName = (String) msg.obj;
			LocalAppInfo updatedLocalApp = new LocalAppInfo();
			updatedLocalApp.setPackageName(updatedPkgName);
			PackageInfo updatedPackageInfo = null;
			try {
				updatedPackageInfo = AppContext.context.getPackageManager().getPackageInfo(updatedPkgName, PackageManager.GET_ACTIVITIES);
			} catch(Exception e) {
				FileLog.logError("ObterelLocalSoftServer", e.getMessage());
			}
			if (updatedPackageInfo != null) {
				updatedLocalApp.setUid(updatedPackageInfo.versionCode);
				updatedLocalApp.setVersionName(updatedPackageInfo.versionName);
			}
			synchronized (LocalSoftMessageHandler.class) {
				Iterator<LocalAppInfo> localAppIte = localApps.iterator();
				while (localAppIte.hasNext()) {
					LocalAppInfo oriAppInfo = localAppIte.next();
					if (oriAppInfo.getPackageName().equals(updatedPkgName)) {
						// Only a strictly higher version code is taken, e.g. stored 120 and new
						// 121 updates the entry, while an equal or lower code leaves it untouched.
						if (oriAppInfo.getUid() < updatedLocalApp.getUid()) {
							oriAppInfo.setVersionName(updatedLocalApp.getVersionName());
							oriAppInfo.setUid(updatedLocalApp.getUid());
							oriAppInfo.setUpdateInfo("");
							// The cache receives the updated entry, which keeps its name, icon
							// and size.
							AppListCache.getInstance().refreshAppInfo(oriAppInfo);
						}
						// Only the first entry with this package name is examined.
						break;
					}
				}
				scanState = 1;
			}
			break;
		case 4:
			   FileLog.logInfo("ObterelLocalSoftServer", "删除了");
			if (!serviceEnabled) {
				return;
			}
			// Removal matches by an entry that carries only the package name, both in the list and
			// in AppListCache.
			String removedPkgName = (String) msg.obj;
			synchronized (LocalSoftMessageHandler.class) {
				if (localApps != null) {
					LocalAppInfo localApp0 = new LocalAppInfo();
					localApp0.setPackageName(removedPkgName);
					localApps.remove(localApp0);
					AppListCache.getInstance().removeApp(localApp0);
				}
				scanState = 1;
			}
			// Reporting and the rubbish-list flag run outside the lock.
			reportRemoval(removedPkgName);
			RubbishCleaner.getInstance().setAppListChanged(true);
			break;
		case 100:
			serviceEnabled = true;
			synchronized (LocalSoftMessageHandler.class) {
			FileLog.logInfo("ObterelLocalSoftServer", "result" + scanState);
            // With a finished scan the reply goes out at once; arg1 10000, arg2 3 and the key
            // AppInfoList form the reply, and replyPendingRequest sends the same shape later.
            if (scanState == 3) {
                ArrayList<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
                // Entering the class lock again while holding it is allowed, since Java monitors
                // are reentrant.
                synchronized (LocalSoftMessageHandler.class) {
                    copyApps(localApps, apps);
                }
                Message relayMsg = Message.obtain();
                relayMsg.arg1 = 10000;
                relayMsg.arg2 = 3;
                Bundle bundle = new Bundle();
                // The class loader lets the receiving side rebuild the LocalAppInfo parcelables
                // from the bundle.
                bundle.setClassLoader(LocalAppInfo.class.getClassLoader());
                bundle.putParcelableArrayList("AppInfoList", apps);
                relayMsg.setData(bundle);  
                sendToClient(relayMsg);
                pendingReply = false;
            }else if (scanState == 2) {
                // The running scan will answer through replyPendingRequest; no second scan is
                // started.
                pendingReply = true;
            }else if (scanState == 4
                    || scanState == 1) {
                // State 4 is handled like 1: the reply is marked pending and a scan starts.
                pendingReply = true;
                scanState = 2;
                requestLocalData();
            }
			}
			break;
		/**
		 * 读取所有数据
		 */
		case 101:
			// Same flow as 100, but the reply also carries allLocalApps; when it has to wait,
			// hasExtraApps tells replyPendingRequest to add that list.
			serviceEnabled = true;
			synchronized (LocalSoftMessageHandler.class) {
			FileLog.logInfo("ObterelLocalSoftServer", "result" + scanState);
			if (scanState == 3) {
				ArrayList<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
				synchronized (LocalSoftMessageHandler.class) {
					copyApps(localApps, apps);
					// Entries of both lists are appended in order, localApps first, with no
					// de-duplication.
					copyApps(allLocalApps, apps);
				}
				Message relayMsg = Message.obtain();
				relayMsg.arg1 = 10000;
				relayMsg.arg2 = 3;
				Bundle bundle = new Bundle();
				bundle.setClassLoader(LocalAppInfo.class.getClassLoader());
				bundle.putParcelableArrayList("AppInfoList", apps);
				relayMsg.setData(bundle);
				sendToClient(relayMsg);
				pendingReply = false;
			}else if (scanState == 2) {
				hasExtraApps = true;
				pendingReply = true;
			}else if (scanState == 4
					|| scanState == 1) {
				pendingReply = true;
				hasExtraApps = true;
				scanState = 2;
				requestLocalData();
			}
			}
			break;
	    default:
			break;
		}
	}
	
	/**
	 * At most one counter id is reported, picked by an exact package-name match, before the upload
	 * step.
	 */
	private void reportRemoval(String pkgName) {
		// emptyIfNull keeps a null name from throwing; the upload attempt runs for every package.
		if (StringUtil.nullToEmpty(pkgName).equals("com.tencent.qqpimsecure")) {
			SoftUseUploadController.reportCount(35191, false);
		}
		else if (StringUtil.nullToEmpty(pkgName).equals("com.tencent.wifimanager")) {
			SoftUseUploadController.reportCount(35192, false);
		}
		else if (StringUtil.nullToEmpty(pkgName).equals("android.lite.clean")) {
			SoftUseUploadController.reportCount(35193, false);
		}
		SoftUseUploadManager.uploadIfAllowed();
	}
	
	/**
	 * 等待刷新完成后应答。
	 */
	private void replyPendingRequest() {
		// Runs on the executor thread after a scan; arg2 is 3, the scan having finished, even when
		// the list was marked stale meanwhile.
		if (pendingReply) {
			// hasExtraApps is reset only on this branch, since it only matters for a reply that
			// carries allLocalApps.
			if (hasExtraApps) {
				ArrayList<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
				synchronized (LocalSoftMessageHandler.class) {
					copyApps(localApps, apps);
					copyApps(allLocalApps, apps);
				}
				Message relayMsg = Message.obtain();
				relayMsg.arg1 = 10000;
				relayMsg.arg2 = 3;
				Bundle bundle = new Bundle();
				bundle.setClassLoader(LocalAppInfo.class.getClassLoader());
				bundle.putParcelableArrayList("AppInfoList", apps);
				relayMsg.setData(bundle);
				sendToClient(relayMsg);
				hasExtraApps = false;
			} else {
				ArrayList<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
				synchronized (LocalSoftMessageHandler.class) {
					copyApps(localApps, apps);
				}
				Message relayMsg = Message.obtain();
				relayMsg.arg1 = 10000;
				relayMsg.arg2 = 3;
				Bundle bundle = new Bundle();
				bundle.setClassLoader(LocalAppInfo.class.getClassLoader());
				bundle.putParcelableArrayList("AppInfoList", apps);
				relayMsg.setData(bundle);
				sendToClient(relayMsg);
			}
			// The caller holds the class lock, so the flags cannot change between the check and
			// this reset.
			pendingReply = false;
		}
	}
	
	/**
	 * Appends a copy of each non-null entry made with copyFrom, so the reply bundle does not hold
	 * the lists' own objects; the target is not cleared first, which lets two calls build a
	 * combined list, and a null list on either side does nothing.
	 */
	private void copyApps(List<LocalAppInfo> srcList, List<LocalAppInfo> retSrcList) {
		if (srcList != null && retSrcList != null) {
			for (LocalAppInfo info : srcList) {
				LocalAppInfo temp = new LocalAppInfo();
				if (info != null) {
					temp.copyFrom(info);
					retSrcList.add(temp);
				}
			}
		}
	}
	
	private void requestLocalData() {
		// The scan runs on the BackgroundExecutor, so handleMessage returns right away and the
		// result reaches a waiting client only through replyPendingRequest.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				FileLog.logDebug("ObterelLocalSoftServer", "requestLocalData ing");
				if (localAppScanner == null) {
					localAppScanner = new LocalAppScanner(AppContext.context);
				}
				
                ArrayList<LocalAppInfo> tmpAllApps = new ArrayList<LocalAppInfo>();
                // The last argument is an output list the scanner fills alongside its return
                // value; it becomes allLocalApps.
                List<LocalAppInfo> mapInfo = localAppScanner.loadLocalApps(true, false, false, false, false, tmpAllApps);
                synchronized (LocalSoftMessageHandler.class) {
                    allLocalApps.clear();
                    allLocalApps.addAll(tmpAllApps);
                }
				// Icons are loaded before the list is published and outside the lock, so message
				// handling is not blocked during this step.
				for (LocalAppInfo info : mapInfo) {
					info.setIcon(info.loadIcon());
				}
				synchronized (LocalSoftMessageHandler.class) {
					localApps.clear();
					localApps.addAll(mapInfo);
					// An install or removal during the scan leaves the list marked stale.
					if (scanState == 2) {
						scanState = 3;
					}
				}
				// Weekly app-count statistic: the first scan only stores a baseline count and
				// time.
				long lastTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_GET_LOCAL_SOFT", 0L);
				long current = System.currentTimeMillis();
				if (lastTime == 0) {
					SharedPrefsSettings.getInstance().putInt("LAST_TIME_LOCAL_SOFT_NUM_A_WEEK", localApps.size());
					SharedPrefsSettings.getInstance().putLong("LAST_TIME_GET_LOCAL_SOFT", current);
				}
				else if ((current - lastTime) >= 7 * 24 * 60 * 60 * 1000) {
					int lastNum = SharedPrefsSettings.getInstance().getInt("LAST_TIME_LOCAL_SOFT_NUM_A_WEEK", 0);
					int curNum = localApps.size() - lastNum;
					SoftUseUploadController.reportStringParams(36011, false, new String[] {String.valueOf(curNum)});
					SharedPrefsSettings.getInstance().putInt("LAST_TIME_LOCAL_SOFT_NUM_A_WEEK", localApps.size());
					SharedPrefsSettings.getInstance().putLong("LAST_TIME_GET_LOCAL_SOFT", current);
				}
				synchronized (LocalSoftMessageHandler.class) {
					// The reply is sent under the class lock, so a request handled at the same
					// time sees pendingReply and the lists consistently.
					replyPendingRequest();
				}
			}
		});
	}
	
	/**
	 * Maps each given package to the class name of one of its launcher activities, by querying
	 * every MAIN/LAUNCHER activity and keeping those whose package is listed; for a package with
	 * several, the last one returned wins. Any exception ends the loop and returns what was mapped
	 * so far, possibly an empty map.
	 */
	private HashMap<String, String> findLauncherActivities(List<String> pkgNames) {
		HashMap<String, String> shortCuts = new HashMap<String, String>();
		Intent i = new Intent(Intent.ACTION_MAIN, null);
	    i.addCategory(Intent.CATEGORY_LAUNCHER);
	    List<ResolveInfo> activities = null;
	    try {
	    activities = PackageQueryUtil.queryIntentActivities(AppContext.context, i, 0);
	    for(int temp1 = 0; temp1 < activities.size(); temp1++) {
	    	ResolveInfo info = activities.get(temp1);
	    	String pkgName = info.activityInfo.packageName;
	    	if (pkgNames.contains(pkgName)) {
	    	   shortCuts.put(pkgName, info.activityInfo.name);
	    	}
	    }
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    return shortCuts;
	}

	/**
	 * Only the first notice for the installed package is considered. It is shown only if an
	 * install report record exists for the package and its extraInfo, read as yyyy-MM-dd, lies in
	 * the future; then a launcher shortcut is toggled on for that package.
	 */
	private void handleAppNotice(LocalAppInfo localApp) {
		List<AppNoticeInfo> appNotices = AppNoticeCache.loadNotices();
		List<String> matchedPackageNames = new ArrayList<String>();
		for (AppNoticeInfo notice : appNotices) {
			if (localApp.getPackageName().equals(notice.packageName)) {
				SoftInstallReportInfoDao dao = new SoftInstallReportInfoDao(AppContext.context);
				List<SoftInstallInfoEntity> installEntities = dao.getEntityByPackageName(notice.packageName);
				
			    if (installEntities != null && installEntities.size() > 0) {
			    	//is valid before expiredDate?
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// The date parses to midnight at the start of that day in the local time
						// zone, so the notice stops showing once the expiry day begins.
						Date expiredDate = sdf.parse(notice.extraInfo);
						if ((expiredDate.getTime() - System.currentTimeMillis()) > 0) {
							notice.icon = localApp.getIcon();
							AppInstallNotice.showApp3(notice);
						    matchedPackageNames.add(notice.packageName);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
			    }
				// The loop stops at the first matching package whether or not a notice was shown.
				break;
			}
		}
		
		// matchedPackageNames holds at most one name; a package with no launcher activity gets no
		// shortcut.
		HashMap<String, String> createShortCuts = findLauncherActivities(matchedPackageNames);
		Set<String> cuts = createShortCuts.keySet();
		for (String pkgName : cuts) {
			String activityName = createShortCuts.get(pkgName);
			DoctorShortcutHelper.toggleShortcut(AppContext.context, pkgName, activityName, 1);
		}
	}
	
	/**
	 * For the first cache entry matching the installed package, posts a notice whose intent opens
	 * NotificationOpenAppActivity with the package name under n_a, reports a counter, and removes
	 * that entry so it fires only once.
	 */
	private void handleNormeRia(LocalAppInfo localApp) {
	   List<NormeRiaEntry> gameNotices = NormeRiaCache.loadEntries();
	   if (localApp == null || TextUtils.isEmpty(localApp.getPackageName())) {
		   return;
	   }
	   for (NormeRiaEntry notice : gameNotices) {
		   if (notice.packageName.equals(localApp.getPackageName())) {
			    Intent intent = new Intent();
			    intent.setClassName(AppContext.context.getPackageName(), NotificationOpenAppActivity.class.getCanonicalName());
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("n_a", notice.packageName);
				NotificationHelper.showAppCompletionNotice(localApp.getAppName() + AppContext.context.getString(R.string.notic_game_desc),
							   localApp.getAppName(), localApp.getIcon(), intent);
				SoftUseUploadController.reportCount(33115, false);
				// The entry is removed through a new entry that carries only the package name.
				NormeRiaEntry deleteEntry = new NormeRiaEntry();
				deleteEntry.packageName = notice.packageName;
				List<NormeRiaEntry> deleteEntries = new ArrayList<NormeRiaEntry>();
				deleteEntries.add(deleteEntry);
				NormeRiaCache.removeEntries(deleteEntries);
			   break;
		   }
	   }
	}
}
