/*
 * Stores two switch flags as booleans in PreferenceStore. Both read as false until they are saved,
 * and the class lock stops a read from landing between the two writes of a save.
 */
package com.tencent.qqpim.cloud.switchcmd;

import galrodor.engine.GalroDorReport;
import com.tencent.securedownload.sdk.util.PreferenceStore;

public class SwitchStore {

	public static synchronized void saveSwitchState(boolean switchEnabled, boolean deepEnable) {
		PreferenceStore.getInstance().putBoolean("SE_SW_E", switchEnabled);
		PreferenceStore.getInstance().putBoolean("SE_DE_ON", deepEnable);
	}

	public static synchronized boolean isSwitchEnabled() {
		return PreferenceStore.getInstance().getBoolean("SE_SW_E", false);
	}
	
	public static synchronized boolean isDeepEnabled() {
		return PreferenceStore.getInstance().getBoolean("SE_DE_ON", false);
	}
}
