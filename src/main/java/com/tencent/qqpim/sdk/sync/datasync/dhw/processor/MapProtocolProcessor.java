/*
 * Drives the map exchange of a sync through a SyncSession, which builds outgoing packages and
 * parses incoming streams, and a PackageQueue, which carries packages to and from the network.
 * downloadMap2 requests the map, reads packages while the session handler reports HAS_DATA, sends
 * a confirm, and on DATA_END keeps the session id as the map token. uploadMap2 sends map packages
 * in a loop, checking each reply through handleResponse, then sends a confirm and reads its
 * answer. Both return 0 on success or a numeric error code.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.processor;

import com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage.PackageType;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession.ResultCode;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession.SeqStatus;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession.SyncStep;
import com.tencent.qqpim.sdk.util.log.SyncTraceRecorder;
import com.tencent.wscl.wslib.platform.Logger;

public class MapProtocolProcessor {

	public MapProtocolProcessor(SyncSession stateMachine, PackageQueue channel) {
		this.stateMachine = null;
		this.channel = null;
		mCompleted = false;
		mMapToken = null;
		this.stateMachine = stateMachine;
		this.channel = channel;
	}

	public int downloadMap2() {
		DataPackage pack = stateMachine.getPackage(22);
		int errResultCode = 0;
		// Without a request package from the session, nothing is sent and 18000 is returned.
		if (pack == null) {
			errResultCode = 18000;
		} else{
			channel.addPackage(pack);
			DataPackage downloadMap = channel.takePackage();
			// Only a reply whose startOffset is 4099 is accepted. A missing reply or any other
			// value yields 14000, and the log shows 0 for a missing one.
			if (downloadMap == null
					|| downloadMap.startOffset != 4099) {
				Logger.i("MapProtocolProcessor",
						"downloadMap() net err stateCode=" + (downloadMap != null ? downloadMap.startOffset : 0));
				errResultCode = 14000;
			} else{
				stateMachine.setStream(downloadMap.stream);
				// Only a true isCancelled starts the map download loop; otherwise nothing more is
				// read and 0 is returned.
				if (stateMachine.isCancelled()) {
					SyncTraceRecorder.getInstance().appendNeedDownloadMap(true);
					// The flag is cleared first, so it stays false unless the loop ends with
					// DATA_END.
					setCompleted(false);
					Logger.i("MapProtocolProcessor",
							"downloadMap() need download map");
					// Each pass reads one more package and feeds its stream to the session. A bad
					// reply returns 14000 at once, before any confirm package is sent.
					do {
						stateMachine.setStep(SyncStep.DOWNLOAD_MAP);
						DataPackage tempPack = channel.takePackage();
						if (tempPack == null
								|| tempPack.startOffset != 4099) {
							Logger.i("MapProtocolProcessor", "downloadMap() net err stateCode=" + (tempPack != null ? tempPack.startOffset : 0));
							return 14000;
						}

						stateMachine.setStream(tempPack.stream);
					} while (stateMachine.getHandler() == ResultCode.HAS_DATA);
					// The confirm is queued whenever the session supplies it, whether or not the
					// handler ended with DATA_END.
					pack = stateMachine.getPackage(23);
					if (pack != null) {
						Logger.i("MapProtocolProcessor", "downloadMap() send comfirm");
						channel.addPackage(pack);
					}

					if (stateMachine.getHandler() == ResultCode.DATA_END) {
						mMapToken = stateMachine.getSessionId();
						setCompleted(true);
					}
				} else{
					Logger.i("MapProtocolProcessor", "downloadMap() no need download map");
					SyncTraceRecorder.getInstance().appendNeedDownloadMap(false);
				}
			}
		}

		return errResultCode;
	}

	public int uploadMap2() {
		int errResultCode = 0;
		// Upload runs only when isPaused is true; otherwise 0 is returned with nothing sent.
		if (!stateMachine.isPaused()) {
			Logger.i("MapProtocolProcessor", "uploadMap() no need upload");
		} else {
			Logger.i("MapProtocolProcessor", "uploadMap() need upload");
			do {
				DataPackage pack = stateMachine.getPackage(24);
				if (pack != null) {
					Logger.i("MapProtocolProcessor", "uploadMap() send");
					channel.addPackage(pack);
				}

				// A 12000 result is passed to the queue's handleErrorCode with the session error
				// code, and it ends the upload only when that call returns nonzero. 20000 ends it
				// at once, while 14000 and 21000 do not stop the loop.
				int task = handleResponse();
				if (task == 12000) {
					if (channel.handleErrorCode(stateMachine.getErrorCode())
							!= 0) {
						return 12000;
					}
				} else if (task == 20000) {
					return 20000;
				}
			} while (stateMachine.getHandler() == ResultCode.HAS_DATA);
			DataPackage comfirm = stateMachine.getPackage(25);
			if (comfirm != null) {
				channel.addPackage(comfirm);
			}

			// The confirm reply must also carry startOffset 4099; otherwise 14000 is returned.
			DataPackage comfirmRet = channel.takePackage();
			if (comfirmRet != null
					&& comfirmRet.startOffset == 4099) {
				stateMachine.setStream(comfirmRet.stream);
			} else {
				Logger.i("MapProtocolProcessor",
						"downloadMap() net err stateCode=" + (comfirmRet != null ? comfirmRet.startOffset : 0));
				errResultCode = 14000;
			}
		}
		return errResultCode;
	}

	public boolean isCompleted() {
		return mCompleted;
	}

	/**
	 * 处理服务器回包。
	 *
	 * @return 0 //处理成功
	 *         12000 //收包错误
	 *         14000 //网络错误
	 *         20000 //服务器异常
	 *         21000 //解包错误
	 */
	private int handleResponse() {
		int errCode = 0;
		DataPackage reponse = channel.peekPackage();
		// A null reply leaves the result at 0.
		if (reponse != null) {
			// Procedure packages are only checked for startOffset 4099, and their stream is never
			// given to the session.
			if (reponse.packageType == PackageType.TYPE_PACKAGE_PROCEDUE) {
				if (reponse.startOffset == 4099) ;
				else {
					errCode = 14000;
				}
			} else{
				stateMachine.setStream(reponse.stream);
				// When the session reports finished, its package 19 is queued before the sequence
				// status is examined.
				if (stateMachine.isFinished()) {
					DataPackage pack = stateMachine.getPackage(19);
					if (pack != null) {
						channel.addPackage(pack);
					}
				}
				// RECEIVE_SeqNo takes the new sequence number from getErrorCode, but
				// SERVER_RECEIVE_PACKAGE_SEQNO takes it from getErrorCount. Statuses not listed
				// leave the result at 0.
				SeqStatus seqStatus = stateMachine.getSeqStatus();
				if (seqStatus == SeqStatus.ERROR_SeqNo) {
					errCode = 12000;
				} else if (seqStatus == SeqStatus.RECEIVE_SeqNo) {
					int seqNo = stateMachine.getErrorCode();
					channel.setSeqNo(seqNo);
				} else if (seqStatus == SeqStatus.RESETSTREAM) {
					errCode = 12000;
				} else if (seqStatus == SeqStatus.RECONNECT) {
					errCode = 12000;
				} else if (seqStatus == SeqStatus.SERVER_RECEIVE_PACKAGE_SEQNO) {
					int seqNo = stateMachine.getErrorCount();
					channel.setSeqNo(seqNo);
				} else if (seqStatus == SeqStatus.SERVER_ABNORMAL) {
					errCode = 20000;
				} else if (seqStatus == SeqStatus.UNPACKAGE_FAIL) {
					errCode = 21000;
				}
			}
		}

		return errCode;
	}

	private void setCompleted(boolean val) {
		mCompleted = val;
	}

	public String getMapToken() {
		return mMapToken;
	}

	private SyncSession stateMachine;
	private PackageQueue channel;
	/**
	 * Becomes true only after a download loop ends with DATA_END.
	 */
	private boolean mCompleted;
	/**
	 * Stays null until a download completes.
	 */
	private String mMapToken;
}
