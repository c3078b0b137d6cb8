/*
 * Decides from the SDK level and the model name whether the device can open a hotspot. Below API 8
 * it always refuses. At API 8 and above it refuses models in the first list. It refuses models in
 * the second list only at API 8 exactly. All model matching ignores case.
 */
package com.tencent.transfer.services.matchingsrv;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class WhetherCanOpenAp {

    //不能开AP的特殊机型
	public static final String[] mCannotOpenApArray = { "XT928" };

	//低于API 9，不能开AP的特殊机型
	public static final String[] mCannotOpenApBelowAPI9Array = { "GT-I9003", "MB525" };

	public static boolean canOpenAp(String phoneModelForAp) {
		boolean canOpenAp = true;

		if (PlatformInfo.getSdkVersion() >= 8) {
			for (int i = 0; i < mCannotOpenApArray.length; i++) {
				if (mCannotOpenApArray[i].equalsIgnoreCase(phoneModelForAp)) {
					canOpenAp = false;
					break;
				}
			}
			if (canOpenAp) {

				//已经判断是API 8以上，所以只需判断是否小于API 9
				if (PlatformInfo.getSdkVersion() < 9)
				{
					for (int j = 0; j < mCannotOpenApBelowAPI9Array.length; j++) 
					{
						//低于API 9，在数组里，则不能开AP
						if (mCannotOpenApBelowAPI9Array[j].equalsIgnoreCase(phoneModelForAp)) 
						{
							canOpenAp = false;
							break;
						}
					}
				}				
			}
		} else {
			//低于API 8，不能开AP
			canOpenAp = false;
		}
		return canOpenAp;
	}
}
