package com.tencent.wscl.wslib.platform;

import prefs.SharedPrefsSettings;

public class PcSwitch {
    
    /**
     * A flag that was never stored reads as false.
     */
    public static boolean isAwPcEnabled(){
    	return SharedPrefsSettings.getInstance().getBoolean("KY_HA_AW_PC", false);
    }
}
