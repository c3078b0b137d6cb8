/*
 * Puts the text on the primary clip as labelled plain-text ClipData and returns true on success.
 */
package com.tencent.transfer.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import bratetec.AppContextHolder;
import com.tencent.wscl.common.util.LogUtil;

class CopeToClipboardUtilVersionAbove11 {
	private final static String TAG = "CopeToClipboardUtilVersionAbove11";
	
	public static boolean copy(String label, String text) {
		boolean ret = false; 
		// Looking up the service and building the clip happen outside the try, so failures there
		// throw to the caller. Only errors from setPrimaryClip are logged and turned into false.
		ClipboardManager cmb = (ClipboardManager) AppContextHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText(label, text);
		try {
			cmb.setPrimaryClip(clipData);
			ret = true; 
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		
		return ret; 
	}
}
