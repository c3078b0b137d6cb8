/*
 * Decides, at most once per setIsServerGetStuff(true), whether to fetch more. needServerGetStuff
 * returns true and clears the flag when serverWindow minus netReceiveNo is at most
 * clientDealWithNo, which stays 400.
 */
package app.sync.session;

import com.tencent.wscl.wslib.platform.FileLog;

public class ServerGetStuffHelper {

	private int clientDealWithNo = 0;
	private int netReceiveNo = 0;
	private int serverWindow = 0;
	
	private boolean isServerGetStuff = false;
	
	public ServerGetStuffHelper() {
		clientDealWithNo = 400;
	}
	
	public void setClientDealWithNo(int clientDealWithNo) {
		FileLog.logInfo("ServerGetStuffHelper", "setClentDealWithNo = " + clientDealWithNo);
		this.netReceiveNo = clientDealWithNo;
	}
	
	public void setNetReceiveNo(int netReceiveNo) {
		FileLog.logInfo("ServerGetStuffHelper", "setNetReceiveNo = " + netReceiveNo);
		serverWindow = netReceiveNo;
	}
	
	public void setIsServerGetStuff(boolean isServerGetStuff) {
		FileLog.logInfo("ServerGetStuffHelper", "setIsServerGetStuff = " + isServerGetStuff);
		this.isServerGetStuff = isServerGetStuff;
	}
	
	public boolean needServerGetStuff()
	{
		// Example: a serverWindow of 1000 and a netReceiveNo of 700 leave a gap of 300, which is
		// within 400, so this returns true once.
		if(isServerGetStuff && (serverWindow - netReceiveNo <= clientDealWithNo)) {
			isServerGetStuff = false;
			return true;
		}
		return false;
	}
}
