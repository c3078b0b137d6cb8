/*
 * Tracks how many items the network has received against how many the client has processed, and
 * lets a pending server flag be consumed only while that gap stays within a window of 400.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.processor;

import com.tencent.wscl.wslib.platform.Logger;

public class ServerGetStuffHelper {

	public ServerGetStuffHelper() {
		window = 0;
		NetReceiveNo = 0;
		ClentDealWithNo = 0;
		IsServerGetStuff = false;
		window = 400;
	}

	public void setClentDealWithNo(int no) {
		Logger.i("ServerGetStuffHelper", "setClentDealWithNo = " + no);
		ClentDealWithNo = no;
	}

	public void setNetReceiveNo(int no) {
		Logger.i("ServerGetStuffHelper", "setNetReceiveNo = " + no);
		NetReceiveNo = no;
	}

	public void setIsServerGetStuff(boolean result) {
		Logger.i("ServerGetStuffHelper",
				"setIsServerGetStuff = " + result);
		IsServerGetStuff = result;
	}

	public boolean consumeServerGetStuff() {
		boolean flag = false;
		if (IsServerGetStuff) {
			// Example: 900 received and 500 processed gives a gap of 400, so the flag is cleared
			// and true is returned. At 901 received, the flag stays set and false is returned.
			if (NetReceiveNo - ClentDealWithNo <= window) {
				flag = true;
				IsServerGetStuff = false;
			}
		}
		return flag;
	}

	private int window;
	private int ClentDealWithNo;
	private int NetReceiveNo;
	private boolean IsServerGetStuff;
}
