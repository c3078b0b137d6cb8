/*
 * Reports whether a phone model can switch Wi-Fi on in airplane mode, using a case-insensitive
 * lookup in a fixed list of models.
 */
package com.tencent.transfer.services.matchingsrv;

public class AirModeCannotOpenWifi {
	
	//有些机型在飞行模式下无法打开wifi
	public static final String[] mCannotOpenWifiArray = { "Lenovo A298t", "HTC T528t" };
	
	public static boolean canOpenWifi(String phoneModelForAirMode) {
		boolean canOpenWifi = true;

		// The loop stops at the first match. A model not in the list, including null, leaves the
		// result true.
		for (int i = 0; i < mCannotOpenWifiArray.length; i++) {
			if (mCannotOpenWifiArray[i].equalsIgnoreCase(phoneModelForAirMode)) {
				canOpenWifi = false;
				break;
			}
		}
		
		return canOpenWifi;
	}
}
