/*
 * Holds current and projected contact totals for the device and the server, as built by
 * ContactCache.getContactChangeInfo; the constructor logs all four values.
 */
package app.contacts2;

import com.tencent.wscl.wslib.platform.FileLog;

public class ContactChangeInfo {
	public static final String TAG = ContactChangeInfo.class.getSimpleName();
	public int localCur;
	public int localFinal;
	public int serverCur;
	public int serverFinal;
	
	public ContactChangeInfo(int localCur,int localFinal,int serverCur, int serverFinal) {
		this.localCur = localCur;
		this.localFinal = localFinal;
		this.serverCur = serverCur;
		this.serverFinal = serverFinal;
		FileLog.logInfo(TAG, "localCur=" + localCur + " localFinal=" + localFinal + " serverCur=" + serverCur + " serverFinal=" + serverFinal);
	}
}
