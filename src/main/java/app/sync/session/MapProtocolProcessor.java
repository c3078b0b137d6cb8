/*
 * Runs the map download and upload exchanges over a PackageProcessor. The SyncSession builds each
 * request by packet index and parses each reply through sendPackage. After a reply is parsed, the
 * session's connection flag, result code and state pick the next step, and HAS_DATA keeps either
 * loop going. Download sends packet 22 and confirms with 23; upload sends 24 repeatedly, checks
 * replies without waiting, then closes with 25.
 */
package app.sync.session;

import app.synclog.SyncKeyLogHelper;
import app.sync3.SyncSession;
import com.tencent.wscl.wslib.platform.FileLog;
import app.data2.Packet;
import sync2.PackageProcessor;

/**
 * Runs the map download and upload steps of a sync session.
 */
public class MapProtocolProcessor {

	private SyncSession stateSource = null;
	private PackageProcessor packageProcessor = null;
	/**
	 * Holds the session id only after a download ends with DATA_END; it is null otherwise.
	 */
	private String mapDownloadKey = null;

	public MapProtocolProcessor(SyncSession stateSource, PackageProcessor packageProcessor) {
		this.stateSource = stateSource;
		this.packageProcessor = packageProcessor;
	}

	/**
	 * Returns 26001 with no request packet and 26002 when the first reply is missing or its offset
	 * is not 4099. It returns 26000 when the parsed reply leaves the session unconnected, 26003
	 * when a later reply fails, 26004 when data stops without DATA_END, and 0 on a finished
	 * download.
	 */
	public int downloadMap2() {
		FileLog.logInfo("MapProtocolProcessor", "downloadMap()");
		Packet package1 = stateSource.getPacketAt(22);
		if (package1 == null) return 26001;
		packageProcessor.sendPackageWithRes(package1);
		Packet p1 = packageProcessor.blockingGetRecvPackage2();
		int stateCode = 0;
		if (p1 != null && p1.offset == 4099) {
			stateSource.sendPackage(p1.command);

			// 需要下载地图
			if (stateSource.isConnected()) {
				SyncKeyLogHelper.getInstance().appendNeedDownloadMap(true);
				FileLog.logInfo("MapProtocolProcessor", "downloadMap() need download map");
				// receive map data until the session reports no more data
				while (true) {
					stateSource.setStep(SyncSession.SyncStep.DOWNLOAD_MAP);
					p1 = packageProcessor.blockingGetRecvPackage2();
					if ((p1 == null) || p1.offset != 4099) {
						FileLog.logInfo("MapProtocolProcessor", "downloadMap() 2 net err stateCode=" + ((p1 != null) ? p1.offset : stateCode));
						return 26003;
					}
					stateSource.sendPackage(p1.command);

					if (stateSource.getResultCode() != SyncSession.ResultCode.HAS_DATA) {
						Packet p2 = stateSource.getPacketAt(23);
						if (p2 != null) {
							FileLog.logInfo("MapProtocolProcessor", "downloadMap() send comfirm");
							packageProcessor.sendPackageWithRes(p2);
						}
						if (stateSource.getResultCode() == SyncSession.ResultCode.DATA_END) {
							mapDownloadKey = stateSource.getSessionId();
							return 0;
						}

						return 26004;
					}
				}
			} else {
				// 不需要下载地图
				FileLog.logInfo("MapProtocolProcessor", "downloadMap() no need download map");
				SyncKeyLogHelper.getInstance().appendNeedDownloadMap(false);
				return 26000;
			}
		} else {
			FileLog.logInfo("MapProtocolProcessor", "downloadMap() net err stateCode=" + ((p1 != null) ? p1.offset : stateCode));
			return 26002;
		}
	}

	/**
	 * Returns 0 at once when the session is not finished. Otherwise it sends until the result code
	 * leaves HAS_DATA, stopping early with 20000, 25001 or 12000.
	 */
	public int uploadMap2() {
		int stateCode = 0;
		if (!stateSource.isFinished()) {
			FileLog.logInfo("MapProtocolProcessor", "uploadMap() no need upload");
			return 0;
		}

		FileLog.logInfo("MapProtocolProcessor", "uploadMap() need upload");
		while(true) {
			Packet package1 = stateSource.getPacketAt(24);
			if (package1 != null) {
				FileLog.logInfo("MapProtocolProcessor", "uploadMap() send");
				packageProcessor.sendPackageWithRes(package1);
			}
			int result = handleReceivedPackage();
			if (result == 12000) {
				// The session's retry count serves as the last sequence number before the resend;
				// a zero result continues the loop.
				int resendSeqNo = packageProcessor.resendFromSeqNo(stateSource.getRetryCount());
				if (resendSeqNo != 0) {
					if (resendSeqNo == 25001) {
						return resendSeqNo;
					}
					return 12000;
				}
			} else {
				// 21000 and 14000 from the reply check are not returned here; only the session
				// result code decides the next pass.
				if (result == 20000) {
					return 20000;
				} else if (result == 25001) {
					return 25001;
				}
			}

			if (stateSource.getResultCode() != SyncSession.ResultCode.HAS_DATA) {
				break;
			}
		}

		Packet pk3 = stateSource.getPacketAt(25);
		if (pk3 != null) {
			packageProcessor.sendPackageWithRes(pk3);
		}
		// A reply with offset 4099 is parsed and gives 0; anything else gives 14000.
		Packet p3 = packageProcessor.blockingGetRecvPackage2();
		if (p3 != null && p3.offset == 4099) {
			stateSource.sendPackage(p3.command);
			return 0;
		} else {
			FileLog.logInfo("MapProtocolProcessor", "downloadMap() net err stateCode=" + ((p3 != null) ? p3.offset : stateCode));
			return 14000;
		}
	}

	/**
	 * Takes at most one received packet. No packet gives 0, a size field of 25001 gives 25001, and
	 * a procedure packet gives 0, or 14000 when its offset is not 4099. Other packets are parsed
	 * into the session, which sends packet 19 if cancelled. The resulting state then gives 12000
	 * for resend cases, or 20000, 21000 or 25001, or it acknowledges a sequence number and gives
	 * 0.
	 */
	private int handleReceivedPackage() {
		Packet p = packageProcessor.getRecvPackage();
		if (p == null) return 0;

		SyncSession.SessionState state = null;
		if (p.size == 25001) {
			return 25001;
		}

		if (p.packetType == Packet.PacketType.TYPE_PACKAGE_PROCEDUE) {
			if (p.offset != 4099) {
				return 14000;
			}
			return 0;
		}

		stateSource.sendPackage(p.command);

		if (stateSource.isCancelled()) {
			Packet acp = stateSource.getPacketAt(19);
			if (acp != null) {
				packageProcessor.sendPackageWithRes(acp);
			}
		}

		state = stateSource.getState();
		if (state == SyncSession.SessionState.ERROR_SeqNo) {
			return 12000;
		} else if (state == SyncSession.SessionState.RECEIVE_SeqNo) {
			int recvSeqNo = stateSource.getRetryCount();
			packageProcessor.ackRecvPackage(recvSeqNo);
		} else if (state == SyncSession.SessionState.RESETSTREAM) {
			return 12000;
		} else if (state == SyncSession.SessionState.RECONNECT) {
			return 12000;
		} else if (state == SyncSession.SessionState.SERVER_RECEIVE_PACKAGE_SEQNO) {
			// For this state the acknowledged number comes from the error code instead of the
			// retry count.
			int recvSeqNo = stateSource.getErrorCode();
			packageProcessor.ackRecvPackage(recvSeqNo);
		} else if (state == SyncSession.SessionState.SERVER_ABNORMAL) {
			return 20000;
		} else if (state == SyncSession.SessionState.UNPACKAGE_FAIL) {
			return 21000;
		} else if (state == SyncSession.SessionState.SERVER_SYNC_END) {
			return 25001;
		}

		return 0;
	}

	public String getMapKey() {
		return mapDownloadKey;
	}
}
