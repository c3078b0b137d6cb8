/*
 * Returns PrivacyDialogActivity.hasAllowed() unchanged and keeps no state of its own.
 */
package com.tencent.wscl.wslib.platform;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

public class PcSwitch {
    
    public static boolean isAwPcEnabled(){
    	return PrivacyDialogActivity.hasAllowed();
    }
}
