/*
 * Decides whether the friend map entry and tab should appear. The tab needs a non-Android2 model,
 * an sdcard root, and the "FD_M_I_SH" preference, which defaults to true. The entry additionally
 * requires "FD_M_I_H_EN" to be false; FriendMapActivity sets that flag when opened.
 */
package com.tencent.belnonor.ui.friendmap;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class FriendMapGate {
	
	public static final boolean shouldShowFriendMapEntry() {
		final boolean MODEL_ANDROID2 = PlatformInfo.isModelAndroid2();
		final boolean SHOW_FLAG = PreferenceStore.getInstance().getBoolean("FD_M_I_SH", true);
		// Defaults to false, so the entry shows until the map page has been opened once.
		final boolean FLAG_NEW10 = PreferenceStore.getInstance().getBoolean("FD_M_I_H_EN", false);
		final boolean FLAG_HASSDCARDROOT = com.tencent.wscl.wslib.platform.PlatformInfo.hasSdcardRoot();
		return SHOW_FLAG && !FLAG_NEW10 && !MODEL_ANDROID2 && FLAG_HASSDCARDROOT;
	}
	
	public static final boolean shouldShowFriendMapTab() {
		final boolean MODEL_ANDROID2 = PlatformInfo.isModelAndroid2();
		final boolean SHOW_FLAG = PreferenceStore.getInstance().getBoolean("FD_M_I_SH", true);
		final boolean FLAG_HASSDCARDROOT = com.tencent.wscl.wslib.platform.PlatformInfo.hasSdcardRoot();
		return !MODEL_ANDROID2 && SHOW_FLAG && FLAG_HASSDCARDROOT;
	}

}
