/*
 * Declares the packet operations MapProtocolProcessor relies on: sending, acknowledging and
 * resending by sequence number, and taking received packets.
 */
package sync2;

import app.data2.Packet;

public interface PackageProcessor {

	void ackRecvPackage(int recvSeqNo);

	void setParams(int action, int code, int transType, Object windowSize, Object extra);

	boolean sendPackageWithRes(Packet package2);

	int resendFromSeqNo(int seqNo);

	boolean sendPackage(Packet package2);

	void setWindowSize(int s);

	Packet scheduleAndTakeLast();

	Packet getRecvPackage();

	Packet blockingGetRecvPackage2();

	int getNetType();

	boolean isUploadFinished();
	
}
