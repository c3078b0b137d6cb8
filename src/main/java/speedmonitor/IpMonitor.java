/*
 * Holds one record of twelve values (three strings, int and long numbers, and an optional byte
 * payload) and converts it to and from the tagged binary form of JceOutputStream and
 * JceInputStream. writeTo and readFrom use the same tags, 0 to 11, in field order, so a record
 * written by one can be read back by the other. display renders the same fields as labelled text,
 * and equals compares all twelve of them. The getters and setters only read or assign the public
 * fields, with no checks.
 */
package speedmonitor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class IpMonitor extends PrileLia implements Cloneable {
	/**
	 * Each field's place in declaration order is its wire tag: apn is tag 0 and respData is tag
	 * 11.
	 */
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
	/**
	 * Stays null unless set, and a null value is left out when writing.
	 */
	public byte respData[];
	
	public final String className() {
		return "speedmonitor.IpMonitor";
	}
	public final String fullClassName() {
		return "speedmonitor.IpMonitor";
	}
	
	/**
	 * Each setter is called with its field's own initial value, so a new instance has empty
	 * strings, zeros and a null respData.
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
	 * Each argument is assigned as given: null strings are kept, and the respData array is stored
	 * by reference, not copied.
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
	public final byte[] getRespData() {
		return respData;
	}
	public final void setRespData(byte[] respData) {
		this.respData = respData;
	}

	@Override
	public final boolean equals(Object o)
	{
		// A null argument fails instanceof, so equals(null) returns false without a separate
		// check.
		if (!(o instanceof IpMonitor)) {
			return false;
		}
		IpMonitor other = (IpMonitor) o;
		return (JceUtil.equals((Object) this.apn, (Object) other.apn)
				&& JceUtil.equals((Object) this.srcIp, (Object) other.srcIp)
				&& JceUtil.equals((Object) this.destIp, (Object) other.destIp)
				&& JceUtil.equals(this.destPort, other.destPort)
				&& JceUtil.equals(this.connectTime, other.connectTime)
				&& JceUtil.equals(this.testTime, other.testTime)
				&& JceUtil.equals(this.requestSendTime, other.requestSendTime)
				&& JceUtil.equals(this.netWaitTime, other.netWaitTime)
				&& JceUtil.equals(this.responseRecvReadTime, other.responseRecvReadTime)
				&& JceUtil.equals(this.protocolType, other.protocolType)
				&& JceUtil.equals(this.respCode, other.respCode)
				&& JceUtil.equals(this.respData, other.respData));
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
			// If cloning fails, assert false only throws when assertions are enabled; otherwise
			// the method returns null.
			assert false;
			o = null;
		}
		return o;
	}
	
	@Override
	public final void writeTo(JceOutputStream _os) {
		_os.write(apn, 0);
		_os.write(srcIp, 1);
		_os.write(destIp, 2);
		_os.write(destPort, 3);
		_os.write(connectTime, 4);
		_os.write(testTime, 5);
		_os.write(requestSendTime, 6);
		_os.write(netWaitTime, 7);
		_os.write(responseRecvReadTime, 8);
		_os.write(protocolType, 9);
		_os.write(respCode, 10);
		// Tag 11 is written only when respData is non-null, so a reader finds the tag absent
		// rather than an empty array.
		if (null != respData) {
			_os.write(respData, 11);
		}
	}

	/**
	 * Shared by every instance and created once, during the first readFrom; it is only passed to
	 * the byte-array read of tag 11.
	 */
	static byte cache_respData[];
	@Override
	public final void readFrom(JceInputStream _is) {
		// Tags 0 to 5 are read with the required flag true and tags 6 to 11 with it false; for the
		// numeric fields the current field value is passed in as the first argument.
		apn = _is.readString(0, true);
		srcIp = _is.readString(1, true);
		destIp = _is.readString(2, true);
		destPort = _is.read(destPort, 3, true);
		connectTime = _is.read(connectTime, 4, true);
		testTime = _is.read(testTime, 5, true);
		requestSendTime = _is.read(requestSendTime, 6, false);
		netWaitTime = _is.read(netWaitTime, 7, false);
		responseRecvReadTime = _is.read(responseRecvReadTime, 8, false);
		protocolType = _is.read(protocolType, 9, false);
		respCode = _is.read(respCode, 10, false);
		// Built lazily as a one-element array so that the read of tag 11 always has a non-null
		// byte array to pass.
		if (null == cache_respData) {
			cache_respData = new byte[1];
			cache_respData[0] = 0;
		}
		respData = _is.read(cache_respData, 11, false);
	}

	@Override
	public final void display(StringBuilder _os, int _level) {
		// Fields are shown in tag order, each labelled with its own name, with _level handed to
		// the displayer.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(apn, "apn");
		_ds.display(srcIp, "srcIp");
		_ds.display(destIp, "destIp");
		_ds.display(destPort, "destPort");
		_ds.display(connectTime, "connectTime");
		_ds.display(testTime, "testTime");
		_ds.display(requestSendTime, "requestSendTime");
		_ds.display(netWaitTime, "netWaitTime");
		_ds.display(responseRecvReadTime, "responseRecvReadTime");
		_ds.display(protocolType, "protocolType");
		_ds.display(respCode, "respCode");
		_ds.display(respData, "respData");
	}
}
