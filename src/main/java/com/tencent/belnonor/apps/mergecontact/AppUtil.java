/*
 * Offers two static helpers: one logs and returns a new list that nothing here fills, the other
 * renders the system's currently running sync operations as text, one key=value pair per
 * CRLF-terminated line.
 */
package com.tencent.belnonor.apps.mergecontact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.os.Build;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppUtil {
	
	public static List<String> getAppList(Context context){
		List<String> appList = new ArrayList<String>();
		context.getPackageManager();
		FileLog.logInfo("AppUtil", "appList = " + appList.toString());
		return appList;
	}

	
	/**
	 * Returns null below API level 11, where ContentResolver.getCurrentSyncs is not available;
	 * otherwise returns an empty string when no sync is running.
	 */
	public static String getSyncInfoDump() {
		
		if (Build.VERSION.SDK_INT < 11) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		
		List<SyncInfo> list = ContentResolver.getCurrentSyncs();
		if (list != null && list.size() > 0) {
			Iterator<SyncInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				SyncInfo syncInfo = iterator.next();
				if (syncInfo != null) {
					builder.append("syncInfo.authority=");
					builder.append(syncInfo.authority);
					builder.append("\r\n");
					// Account lines are written only when the sync has an account, so an entry may
					// show just its authority line.
					if (syncInfo.account != null) {
						builder.append("syncInfo.account.name=");
						builder.append(syncInfo.account.name);
						builder.append("\r\n");
						builder.append("syncInfo.account.type=");
						builder.append(syncInfo.account.type);
						builder.append("\r\n");
					}
				}
			}
		}
		return builder.toString();
	}
	
}
