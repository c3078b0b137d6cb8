package speedmonitor;

import com.b.b.a.b_2;
import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import com.b.b.a.g_2;

/**
 * Holds one network measurement. All fields are public, and every setter stores its argument as
 * is, with no checks or copies.
 */
public final class IpMonitor extends f_2 implements Cloneable {
	public String apn = "";
	public String srcIp = "";
	public String destIp = "";
	public int destPort = 0;
	public long connectTime = 0L;
	public long testTime = 0L;
	public long requestSendTime = 0L;
	public long netWaitTime = 0L;
	public long responseRecvReadTime = 0L;
	public int protocolType = 0;
	public int respCode = 0;
	public byte respData[];
	
	public final String className() {
		return "speedmonitor.IpMonitor";
	}
	public final String fullClassName() {
		return "speedmonitor.IpMonitor";
	}
	
	/**
	 * Every field ends up with its declared default: empty strings, zero numbers and a null
	 * respData.
	 */
	public IpMonitor() {
		super();
		respData = null;
		setApn(apn);
		setSrcIp(srcIp);
		setDestIp(destIp);
		setDestPort(destPort);
		setConnectTime(connectTime);
		setTestTime(testTime);
		setRequestSendTime(requestSendTime);
		setNetWaitTime(netWaitTime);
		setResponseRecvReadTime(responseRecvReadTime);
		setProtocolType(protocolType);
		setRespCode(respCode);
		setRespData(respData);
	}

	/**
	 * Arguments are kept exactly as given, so null strings and a caller-owned respData array are
	 * stored directly.
	 */
	public IpMonitor(String apn, String srcIp, String destIp, int destPort, long connectTime, long testTime, long requestSendTime, long netWaitTime, long responseRecvReadTime, int protocolType, int respCode, byte[] respData) {
		super();
		setApn(apn);
		setSrcIp(srcIp);
		setDestIp(destIp);
		setDestPort(destPort);
		setConnectTime(connectTime);
		setTestTime(testTime);
		setRequestSendTime(requestSendTime);
		setNetWaitTime(netWaitTime);
		setResponseRecvReadTime(responseRecvReadTime);
		setProtocolType(protocolType);
		setRespCode(respCode);
		setRespData(respData);
	}

	public final String getApn() {
		return apn;
	}
	public final void setApn(String apn) {
		this.apn = apn;
	}
	public final String getSrcIp() {
		return srcIp;
	}
	public final void setSrcIp(String srcIp) {
		this.srcIp = srcIp;
	}
	public final String getDestIp() {
		return destIp;
	}
	public final void setDestIp(String destIp) {
		this.destIp = destIp;
	}
	public final int getDestPort() {
		return destPort;
	}
	public final void setDestPort(int destPort) {
		this.destPort = destPort;
	}
	public final long getConnectTime() {
		return connectTime;
	}
	public final void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}
	public final long getTestTime() {
		return testTime;
	}
	public final void setTestTime(long testTime) {
		this.testTime = testTime;
	}
	public final long getRequestSendTime() {
		return requestSendTime;
	}
	public final void setRequestSendTime(long requestSendTime) {
		this.requestSendTime = requestSendTime;
	}
	public final long getNetWaitTime() {
		return netWaitTime;
	}
	public final void setNetWaitTime(long netWaitTime) {
		this.netWaitTime = netWaitTime;
	}
	public final long getResponseRecvReadTime() {
		return responseRecvReadTime;
	}
	public final void setResponseRecvReadTime(long responseRecvReadTime) {
		this.responseRecvReadTime = responseRecvReadTime;
	}
	public final int getProtocolType() {
		return protocolType;
	}
	public final void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
	public final int getRespCode() {
		return respCode;
	}
	public final void setRespCode(int respCode) {
		this.respCode = respCode;
	}
	/**
	 * Returns the stored array itself, so any change made through it also shows in this object.
	 */
	public final byte[] getRespData() {
		return respData;
	}
	public final void setRespData(byte[] respData) {
		this.respData = respData;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == null) {
			return false;
		}
		IpMonitor other = (IpMonitor) o;
		return (g_2.a((Object) this.apn, (Object) other.apn)
				&& g_2.a((Object) this.srcIp, (Object) other.srcIp)
				&& g_2.a((Object) this.destIp, (Object) other.destIp)
				&& g_2.a(this.destPort, other.destPort)
				&& g_2.a(this.connectTime, other.connectTime)
				&& g_2.a(this.testTime, other.testTime)
				&& g_2.a(this.requestSendTime, other.requestSendTime)
				&& g_2.a(this.netWaitTime, other.netWaitTime)
				&& g_2.a(this.responseRecvReadTime, other.responseRecvReadTime)
				&& g_2.a(this.protocolType, other.protocolType)
				&& g_2.a(this.respCode, other.respCode)
				&& g_2.a(this.respData, other.respData));
	}
	@Override
	public final int hashCode()	{
		try	{
			throw new Exception("Need define key first!");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	@Override
	public final Object clone() {
		Object o;
		try	{
			o = super.clone();
		} catch(CloneNotSupportedException ex) {
			assert false;
			o = null;
		}
		return o;
	}
	
	@Override
	public final void writeTo(e_2 _os) {
		// Each field is passed with a fixed number from 0 to 11, and readFrom uses the same number
		// for the same field. Change both methods together, or values end up in the wrong fields.
		_os.a(apn, 0);
		_os.a(srcIp, 1);
		_os.a(destIp, 2);
		_os.a(destPort, 3);
		_os.a(connectTime, 4);
		_os.a(testTime, 5);
		_os.a(requestSendTime, 6);
		_os.a(netWaitTime, 7);
		_os.a(responseRecvReadTime, 8);
		_os.a(protocolType, 9);
		_os.a(respCode, 10);
		// A null respData is left out here, not passed on.
		if (null != respData) {
			_os.a(respData, 11);
		}
	}

	/**
	 * Static, so one array is shared by every instance. It is created by readFrom only while it is
	 * still null.
	 */
	static byte cache_respData[];
	@Override
	public final void readFrom(d_2 _is) {
		apn = _is.a(0, true);
		srcIp = _is.a(1, true);
		destIp = _is.a(2, true);
		destPort = _is.a(destPort, 3, true);
		connectTime = _is.a(connectTime, 4, true);
		testTime = _is.a(testTime, 5, true);
		requestSendTime = _is.a(requestSendTime, 6, false);
		netWaitTime = _is.a(netWaitTime, 7, false);
		responseRecvReadTime = _is.a(responseRecvReadTime, 8, false);
		protocolType = _is.a(protocolType, 9, false);
		respCode = _is.a(respCode, 10, false);
		// Later calls reuse the one-byte array made on the first call instead of allocating a new
		// one.
		if (null == cache_respData) {
			cache_respData = new byte[1];
			cache_respData[0] = 0;
		}
		respData = _is.a(cache_respData, 11, false);
	}

	@Override
	public final void display(StringBuilder _os, int _level) {
		// The labels repeat the field names, so keep them in step when a field is renamed.
		b_2 _ds = new b_2(_os, _level);
		_ds.a(apn, "apn");
		_ds.a(srcIp, "srcIp");
		_ds.a(destIp, "destIp");
		_ds.a(destPort, "destPort");
		_ds.a(connectTime, "connectTime");
		_ds.a(testTime, "testTime");
		_ds.a(requestSendTime, "requestSendTime");
		_ds.a(netWaitTime, "netWaitTime");
		_ds.a(responseRecvReadTime, "responseRecvReadTime");
		_ds.a(protocolType, "protocolType");
		_ds.a(respCode, "respCode");
		_ds.a(respData, "respData");
	}
}
