/*
 * Copies text to the system clipboard, choosing the API by platform level, and reports whether the
 * copy succeeded.
 */
package com.tencent.transfer.ui.util;

import android.content.Context;
import android.text.ClipboardManager;

import bratetec.AppContextHolder;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class CopeToClipboardUtil {
	private final static String TAG = "CopeToClipboardUtil"; 
	//copy to clipboard
	public static boolean copy(String label, String text) {
		// Below level 11 only the legacy text clipboard exists and the label is ignored; from
		// level 11 on, the ClipData-based class is used.
		if(PlatformInfo.getSdkVersion() < 11) {
			return copyBelowVesion11(text); 
		} else {
			return CopeToClipboardUtilVersionAbove11.copy(label, text); 
		}
	}
	
	private static boolean copyBelowVesion11(String text) {
		boolean ret = false; 
		try {
			// Any exception, including a failed cast or a null service or context, is logged and
			// reported as false.
			ClipboardManager cmb = (ClipboardManager) AppContextHolder.context.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(text);
			ret = true; 
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		
		return ret; 
	}
}
