/*
 * Saves the command as "enabled start end" under a fixed preference key and later decides whether
 * the entrance is shown. isOfflineEntranceShown returns the saved flag while the current epoch
 * second lies within start and end inclusive. Outside the window, or when the text is missing or
 * malformed, it falls back to PelneVioUtil.isOfflineEnabled(). For example, "true 100 200" read at
 * second 150 gives true.
 */
package com.tencent.belnonor.common.galrodor.business.pelnevio;

import com.tencent.wscl.wslib.platform.TraceLog;
import com.tencent.wscl.wslib.platform.FileLog;

import app.pelnevio.PelneVioUtil;

import prefs.SharedPrefsSettings;

public class PelneVioSwitchHelper {

	private final static String LOG_TAG = "b";

	public static void savePelneVioCmd( PelneVioCmd cmd ) {
		if ( cmd == null ) {
			return;
		}

		SharedPrefsSettings.getInstance().putString( "O_A_E_C_C",
				cmd.enabled + " " + cmd.startTime + " " + cmd.endTime );

	}

	public static boolean isOfflineEntranceShown() {

		String galroDor = SharedPrefsSettings.getInstance().getString( "O_A_E_C_C", "" );
		FileLog.logInfo( LOG_TAG, "OFFLINE_ALLIANCE_ENTRANCE_CLOUD_CMD : " + galroDor );

		boolean show = isDefaultSwitchOn();

		TraceLog.log( "default cmd switch=" + show + ", raw cmd=" + galroDor );

		try {
			// An empty string splits to one field, so strs[1] throws and the default stays.
			String[] strs = galroDor.split( " " );
			long startTime = Long.valueOf( strs[1] );
			long endTime = Long.valueOf( strs[2] );

			// Seconds, so the saved times must be epoch seconds for the window to match.
			long currentTime = System.currentTimeMillis() / 1000;

			if ( currentTime > endTime || currentTime < startTime ) {
				show = isDefaultSwitchOn();
			} else {
				// Boolean.valueOf is true only for "true" in any case.
				show = Boolean.valueOf( strs[0] );
			}
		} catch ( Exception e ) {
		}

		FileLog.logInfo( LOG_TAG, "showOfflineEntrance : " + Boolean.toString( show ) );
		return show;

	}

	/***
	 * 判断离线功能开关是否打开
	 */
	private static boolean isDefaultSwitchOn() {
		return PelneVioUtil.isOfflineEnabled();
	}
}
