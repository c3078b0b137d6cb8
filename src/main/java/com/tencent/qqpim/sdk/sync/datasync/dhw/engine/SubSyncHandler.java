/*
 * Runs one data-sync session with a server, one phase at a time: init, a data exchange for each
 * type (contacts, groups, photos, SMS), then end or cancel. The constructor builds a SyncRequest
 * and wraps it in a SyncProtocolProcessor session and a MapProtocolProcessor. Each phase asks the
 * session for an outgoing package by numeric id and enqueues it on the PackageQueue. It then reads
 * reply packages, feeds their stream back into the session, and branches on the session's
 * SeqStatus and ResultCode. A reply whose startOffset is 4099 counts as a valid answer; any other
 * reply, or none, is a network failure whose endOffset is kept in retryCount. The contact base
 * phase stores photoMap, pendingPhotoMd5s and photoInfo, and the photo phase reads them, so
 * syncContactBase2 has to run before syncContactPhoto2.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.stat.TraceDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.ContactDataController;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.MapDataCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.PhotoDataCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.api.ContactStore;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataMapInfo;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.PhotoInfo;
import com.tencent.qqpim.sdk.sync.datasync.dhw.processor.MapProtocolProcessor;
import com.tencent.qqpim.sdk.sync.datasync.dhw.processor.SyncProtocolProcessor;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.EventListener;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession.ResultCode;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession.SeqStatus;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.SyncSession.SyncStep;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.PackageHeader;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncCounter;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncRequest;
import com.tencent.qqpim.sdk.util.log.SyncTraceRecorder;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SubSyncHandler {

	private SyncSession session = null;   //会话对象,管理整次同步过程
	private PackageQueue protocolHandler = null;  //数据对象封包队列
	private EventListener listener = null;  //进度回调
	/**
	 * Delta list built at the end of the contact base phase; its add and update maps feed
	 * hasPendingData and the photo exchange.
	 */
	private DataMapInfo photoInfo = null;
	/**
	 * Local photo entries keyed by md5, taken from the contact controller after the contact base
	 * phase.
	 */
	private Map<String, PhotoInfo> photoMap;
	/**
	 * File list the session returns after the contact exchange; each md5 in it marks the matching
	 * photoMap entry for upload.
	 */
	private List<String> pendingPhotoMd5s;
	private volatile boolean cancelled = false;
	/**
	 * Detail for the last failure: a server sequence number or a network endOffset. Error wrappers
	 * add it to the base code.
	 */
	private int retryCount = 0;
	/**
	 * Counter snapshot, filled lazily by getSyncInfo and taken again at end or cancel.
	 */
	private SyncCounter syncInfo = null;
	private MapProtocolProcessor requestHandler = null;
	private ContactStore contactStore = null;
	private String account = null;

	/**
	 * contactStore is created before confirmSyncType because that method reads the store's
	 * validity and its maps. The session id used in the request also comes from the store.
	 */
	public SubSyncHandler(PackageQueue packageHandler, EventListener eventListener,
						  SyncSettings settings, int dataType,
						  int role, int accountType,
						  byte[] sig, byte[] secret,
						  byte[] stream, int clientVesion, String platForm) {
		protocolHandler = packageHandler;
		listener = eventListener;
		account = settings.getAccount();
		SyncTraceRecorder.getInstance().beginRecord(account, platForm, settings.getReserveParam1(),
				settings.getReserveParam2(), dataType, role);

		// Starts as the caller's role; confirmSyncType may rewrite it before it goes into the
		// request.
		int syncType = role;

		SyncRequest request = new SyncRequest();
		contactStore = new MapDataCtrl(account);
		String sessionId = contactStore.getSessionId();

		// For example, contacts (dataType 1) with role -213 go out as syncType 201; other data
		// types keep the role unchanged.
		syncType = confirmSyncType(dataType, syncType, sessionId, request);

		Logger.d("SubSyncHandler", "SubSyncHandler SyncKey:" + sessionId
				+ " syncType = " + syncType
				+ " account = " + account
				+ " accountType = " + accountType);
		request.setAccountInfo(platForm, PlatformInfo.getDeviceId(), PlatformInfo
				.getDeviceName(),
				PlatformInfo.getModel(), PlatformInfo.getOsVersion(), clientVesion);
		request.populate(account, SyncRequest.typeFromCode(accountType),
				sessionId, dataType, syncType, settings.getImei(),
				(byte) 0x01, (byte) 0x01,
				PreferenceStore.getInstance().getServerUrl(), sig, secret, stream);

		request.setLimits((short) 39, settings.getProductCode());
		request.setSyncInfo(settings.getProtocolHandler());
		request.setMaxPackageSize(settings.getClientVersion());
		request.setRetryIndex(settings.getReserveParam1());
		// The session is built only after the request is fully populated; the map processor shares
		// this session and the same package queue.
		session = new SyncProtocolProcessor(request, contactStore, eventListener);
		requestHandler = new MapProtocolProcessor(session, protocolHandler);
	}

	/**
	 * Returns whatever the map processor's download step returns, with no mapping.
	 */
	public int getStatus() {
		return requestHandler.downloadMap2();
	}

	/**
	 * Makes up to three attempts and retries only after 14000 (network) or 21000 (unpack); 0,
	 * 20000 and 18000 stop the loop. After a 14000, the next round first replaces the code with
	 * the queue size, so a new attempt runs unless that size happens to equal 14000. An inactive
	 * session fails at once with initStateError(seqNo + 23000) and sends nothing.
	 */
	public int syncInit2(AtomicInteger syncCount) {
		int errorCode = 0;
		TraceDelegate.trace("syncInit");
		if (!session.isActive()) {
			errorCode = CommandIds.initStateError(session.getSeqNo() + 23000);
			return errorCode;
		}
		for (int t = 0; t < 3; t++) {
			if (14000 == errorCode && null != protocolHandler) {
				errorCode = protocolHandler.getQueueSize();
			}
			if (14000 != errorCode) {
				errorCode = doSyncInit(syncCount);
				Logger.i("SubSyncHandler", "syncInit time:" + t + " res:" + errorCode);
				if (errorCode == 0 || errorCode == 20000 || errorCode == 18000) {
					break;
				}
			}
		}
		// The last code is combined with the failure detail; for example 14000 with retryCount 5
		// becomes initError(14005).
		if (errorCode != 0) {
			errorCode = CommandIds.initError(errorCode + getRetryCount());
		}
		return errorCode;
	}

	/**
	 * Sends init package 1 and blocks on takePackage for the reply. Results: 18000 if no request
	 * package or the result is not SUCC, 14000 for a missing or bad reply, 21000 for an unpack
	 * failure, 20000 for a server fault, and 0 on success.
	 */
	private int doSyncInit(AtomicInteger syncCount) {
		int errorCode = 0;
		Logger.d("SubSyncHandler", "syncInit()");
		session.setStep(SyncStep.SYNC_INIT);
		DataPackage datapackage = session.getPackage(1);  //获取请求包
		if (null == datapackage) {
			errorCode = 18000;
		} else {
			protocolHandler.enqueue(datapackage);    //入队等待上传
			datapackage = protocolHandler.takePackage(); //等待应答包
			if ((null != datapackage) && (4099 == datapackage.startOffset)) {
				session.setStream(datapackage.stream); //设置应答流
				// The offset is copied only when nonzero, so a zero offset leaves the caller's
				// existing count in place.
				if (session.getOffset() != 0) {
					syncCount.set(session.getOffset());
				}
				SeqStatus seqStatus = session.getSeqStatus();  //获取流序号处理结果
				if (SeqStatus.UNPACKAGE_FAIL == seqStatus) {  //解包失败
					errorCode = 21000;
				} else if (SeqStatus.SERVER_ABNORMAL == seqStatus) { //服务器异常
					setRetryCount(session.getSeqNo());
					errorCode = 20000;
				} else if (ResultCode.SUCC != session.getHandler()) {  //服务器应答失败
					setRetryCount(session.getSeqNo());
					errorCode = 18000;
				} else {
					// On success, the session's remaining count is handed to the queue before any
					// data phase starts.
					int packageIndex = session.getRemaining();
					protocolHandler.setRemaining(packageIndex);
				}
			} else {
				Logger.d("SubSyncHandler",
						"syncInit() net err stateCode="
								+ ((null == datapackage) ? 0 : datapackage.startOffset)
								+ "error="
								+ ((null == datapackage) ? 0 : datapackage.endOffset)
				);
				if (null != datapackage) {
					setRetryCount(datapackage.endOffset);
				} else {
					setRetryCount(0);
				}
				errorCode = 14000;
			}

		}
		return errorCode;
	}

	/**
	 * Sends reconnect package 12 and resets syncCount to the session's package count from the
	 * reply. Any SeqStatus other than NONE counts as failure: 20000 for a server fault, 13000
	 * otherwise. The result is returned without a CommandIds wrapper.
	 */
	public int syncReconnect(AtomicInteger syncCount) {
		int errorCode = 0;
		session.setStep(SyncStep.SYNC_RECONNECT);
		DataPackage reconnect = session.getPackage(12);
		protocolHandler.enqueue(reconnect);
		DataPackage packet = protocolHandler.takePackage();
		if (packet != null && packet.startOffset == 4099) {
			session.setStream(packet.stream);
			syncCount.set(session.getPackageCount());
			SeqStatus seqStatus = session.getSeqStatus();
			if (SeqStatus.NONE != seqStatus) {
				if (SeqStatus.SERVER_ABNORMAL == seqStatus) {
					setRetryCount(session.getSeqNo());
					errorCode = 20000;
				} else {
					errorCode = 13000;
				}
			}
		} else {
			Logger.e("SubSyncHandler", "syncReConnect() net err stateCode="
					+ ((null == packet) ? 0 : packet.startOffset)
			);
			errorCode = 14000;
		}
		Logger.e("SubSyncHandler", "syncReConnect() ret:" + errorCode);
		return errorCode;
	}

	/**
	 * The queue decides how to handle the session's error code; every caller treats a nonzero
	 * result as failure.
	 */
	private int processCommand(int errCode) {
		return protocolHandler.dispatchCommand(errCode);
	}

	/**
	 * Runs the fixed sequence sendData2, sendStreamEnd2(1), receiveData2(1), sendDataOpRet2. The
	 * listener gets event 12 at the start and 13 on every exit. Send, receive and op-result
	 * failures are wrapped with retryCount in contact-specific codes.
	 */
	public int syncContactBase2(DataSyncCtrl dataSyncCtrl) {
		int errCode = 0;
		TraceDelegate.trace("contactBase");
		notifyListener(dataSyncCtrl.getErrorCode(), 12,
				0, 0, null);

		dataSyncCtrl.setSyncState(contactStore);
		session.setDataCtrl(dataSyncCtrl);
		errCode = sendData2();
		if (errCode != 0) {
			errCode = CommandIds.contactSendError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13,
					0, 0, null);
			return errCode;
		}
		errCode = sendStreamEnd2(1);
		if (errCode != 0) {
			notifyListener(dataSyncCtrl.getErrorCode(), 13,
					0, 0, null);
			return errCode;
		}
		errCode = receiveData2(1,
				dataSyncCtrl);
		if (errCode != 0) {
			errCode = CommandIds.contactReceiveError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13,
					0, 0, null);
			return errCode;
		}
		errCode = sendDataOpRet2();
		if (errCode != 0) {
			errCode = CommandIds.contactOpRetError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13,
					0, 0, null);
			return errCode;
		}
		// These casts require a ContactDataController. The three fields are kept for
		// prepareContactPhoto and hasPendingData in the later photo phase.
		photoMap = ((ContactDataController) dataSyncCtrl)
				.getContactMap();
		pendingPhotoMd5s = session.getFileList();
		photoInfo = ((ContactDataController) dataSyncCtrl)
				.buildDeltaList();
		notifyListener(dataSyncCtrl.getErrorCode(), 13,
				0, 0, null);
		return errCode;
	}

	/**
	 * Same shape as the contact base phase, using data type 2 and group-specific error wrappers.
	 */
	public int syncContactGroup2(DataSyncCtrl dataSyncCtrl) {
		int errCode = 0;
		TraceDelegate.trace("contactGroup");
		Logger.d("SubSyncHandler", "syncContactGroup()");
		notifyListener(dataSyncCtrl.getErrorCode(), 12, 0, 0, null);
		dataSyncCtrl.setSyncState(contactStore);
		session.setDataCtrl(dataSyncCtrl);
		errCode = sendData2();
		if (errCode != 0) {
			errCode = CommandIds.groupSendError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13,
					0, 0, null);
			return errCode;
		}
		errCode = sendStreamEnd2(2);
		if (errCode != 0) {
			notifyListener(dataSyncCtrl.getErrorCode(), 13,
					0, 0, null);
			return errCode;
		}
		errCode = receiveData2(2,
				dataSyncCtrl);
		if (errCode != 0) {
			errCode = CommandIds.groupReceiveError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		errCode = sendDataOpRet2();
		if (errCode != 0) {
			errCode = CommandIds.groupOpRetError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
		return errCode;
	}

	/**
	 * Exchanges photos only when prepareContactPhoto reports pending work, sending event 8209
	 * before and 8211 with the result after. With nothing pending, it records the number of
	 * contact ids from the type-1 DAO as the batch total, or 0 when the DAO returns null; errCode
	 * stays 0 in that case.
	 */
	public int syncContactPhoto2(DataSyncCtrl dataSyncCtrl) {
		TraceDelegate.trace("contactPhoto");
		int errCode = 0;
		Logger.d("SubSyncHandler", "syncContactPhoto()");
		dataSyncCtrl.setSyncState(contactStore);
		if (prepareContactPhoto(dataSyncCtrl)) {
			protocolHandler.sendEvent(8209,
					0, 0, null, null);
			errCode = syncExtraData(dataSyncCtrl);
			protocolHandler.sendEvent(8211,
					errCode, 0, null, null);
		} else {
			if (getSyncInfo() != null) {
				List<String> contactIds = ((SYSContactDao) DaoFactory.getDaoByType(1,
						ContextHolder.context)).getAllContactIds();
				// A null id list counts as zero contacts.
				int total = contactIds == null ? 0 : contactIds.size();
				getSyncInfo().setBatchTotal(total);
			}
		}
		return errCode;
	}

	/**
	 * First marks pending photos for upload, then drops add-map entries whose ids are all already
	 * present locally. For example, add map {m1:[a,b]} with local m1 ids [a,b,c] drops m1, while
	 * [a,d] would keep it. The return value is hasPendingData taken after pruning.
	 */
	private boolean prepareContactPhoto(DataSyncCtrl dataSyncCtrl) {
		//标记需要上传的照片
		if (pendingPhotoMd5s != null && photoMap != null) {
			Logger.d("SubSyncHandler",
					"syncContactPhoto() mNeedUploadPhotoMd5 size = "
							+ pendingPhotoMd5s.size());
			for (String key : pendingPhotoMd5s) {
				PhotoInfo info = photoMap.get(key);
				if (info != null) {
					info.needUpload = true;
				}
			}
			((PhotoDataCtrl) dataSyncCtrl).setPhotoMd52(photoMap);
		}

		//计算不需要上传文件的MD5列表
		Map<String, List<String>> addMap = photoInfo.getAddMap();
		if (null != addMap) {
			if (photoMap == null) {
				// Without a local photo map nothing can be pruned, so the answer rests on the
				// counts alone.
				return hasPendingData();
			}
			// Keys are collected first and removed after the loop, because removing from the map
			// while iterating its entry set would throw ConcurrentModificationException.
			List<String> deleteList = new ArrayList<>();  //不需要上传的md5值
			for (Map.Entry<String, List<String>> entry : addMap.entrySet()) {
				String md5 = entry.getKey();
				List<String> idList = entry.getValue();
				if (md5 != null && idList != null) {
					PhotoInfo info = photoMap.get(md5); //id列表都已包含在本地列表内时不需要再上传
					if (info != null && isSubset(idList, info.ids)) {
						deleteList.add(md5);  //不再上传
					}
				}
			}
			for (String key : deleteList) {
				// Empty keys stay in the map.
				if (!TextUtils.isEmpty(key)) {
					addMap.remove(key);
				}
			}
			deleteList.clear();
		}
		return hasPendingData();
	}

	/**
	 * SMS uses data type 4 and returns raw error codes without wrappers. With upOnly it returns
	 * right after receiving, so no op results are sent and no closing event 13 is raised.
	 */
	public int syncSms2(DataSyncCtrl dataSyncCtrl, boolean upOnly) {
		int errCode = 0;
		TraceDelegate.trace("sms");
		Logger.d("SubSyncHandler", "syncSms()");
		notifyListener(dataSyncCtrl.getErrorCode(), 12, 0, 0, null);
		session.setDataCtrl(dataSyncCtrl);
		errCode = sendData2();
		if (errCode != 0) {
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		errCode = sendStreamEnd2(4);
		if (errCode != 0) {
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		errCode = receiveData2(4, dataSyncCtrl);
		if (errCode != 0) {
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}

		if (upOnly) {
			return errCode;
		}
		errCode = sendDataOpRet2();
		if (errCode != 0) {
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
		return errCode;
	}

	/**
	 * True only when every entry of the first list appears in the second, and false if either list
	 * is null. An empty first list gives true.
	 */
	private boolean isSubset(List<String> filePathList,
							 List<String> verifiedFilePathList) {
		if (filePathList == null || verifiedFilePathList == null) {
			return false;
		}
		return verifiedFilePathList.containsAll(filePathList);

	}

	/**
	 * The controller gets photoInfo before setDataCtrl so its outgoing packages are built from the
	 * pruned delta list. This is the photo exchange, data type 1001.
	 */
	private int syncExtraData(DataSyncCtrl dataSyncCtrl) {
		int errCode = 0;
		((PhotoDataCtrl) dataSyncCtrl).setPhotoInfo(photoInfo);
		notifyListener(dataSyncCtrl.getErrorCode(), 12, 0, 0, null);
		session.setDataCtrl(dataSyncCtrl);
		errCode = sendData2();
		if (errCode != 0) {
			errCode = CommandIds.photoSendError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		errCode = sendStreamEnd2(1001);
		if (errCode != 0) {
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		errCode = receiveData2(1001, dataSyncCtrl);
		if (errCode != 0) {
			errCode = CommandIds.photoReceiveError(errCode + getRetryCount());
			notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
			return errCode;
		}
		notifyListener(dataSyncCtrl.getErrorCode(), 13, 0, 0, null);
		return errCode;
	}

	/**
	 * Repeats while the session reports HAS_DATA. Each round enqueues the next data package (id 2)
	 * if any; once the queue is empty it enqueues package 13 to close the round, then checks the
	 * reply. A 12000 reply is dispatched, and a nonzero dispatch ends with 12000; 20000 ends at
	 * once. After the loop, DATA_END gives 0 and any other result gives 33003.
	 */
	private int sendData2() {
		int errCode = 12000;
		Logger.d("SubSyncHandler", "sendData()");
		session.setStep(SyncStep.SEND_DATALIST);
		do {
			DataPackage datapackage = session.getPackage(2);
			if (null != datapackage) {
				protocolHandler.enqueue(datapackage);
			}
			if (protocolHandler.isEmpty()) {
				DataPackage sendpackage = session.getPackage(13);  //所有包发送完，本轮交互结束
				protocolHandler.enqueue(sendpackage);
			}
			int res = handleCommand2();
			if (res == 12000) {
				if (processCommand(session.getErrorCode()) != 0) {
					return errCode;
				}
			} else if (res == 20000) {
				return 20000;
			}
		} while (session.getHandler() == ResultCode.HAS_DATA);
		errCode = session.getHandler() != ResultCode.DATA_END ? 33003 : 0;
		return errCode;
	}

	/**
	 * Maps the data type to its stream-end package: 1→5, 2→6, 1001→7, 4→26. Other types enqueue
	 * nothing, and every path returns 0.
	 */
	private int sendStreamEnd2(int dataType) {
		Logger.d("SubSyncHandler", "sendStreamEnd()");
		DataPackage datapackage = null;
		session.setStep(SyncStep.SEND_STREAM_DATA_END);
		if (1 == dataType) {
			datapackage = session.getPackage(5);
		} else if (2 == dataType) {
			datapackage = session.getPackage(6);
		} else if (1001 == dataType) {
			datapackage = session.getPackage(7);
		} else if (4 == dataType) {
			datapackage = session.getPackage(26);
		}
		if (null != datapackage) {
			protocolHandler.enqueue(datapackage);  //入队列
		}
		return 0;
	}

	/**
	 * Polls replies while the session reports HAS_DATA, feeding each stream to the session and
	 * queuing op results (package 3) plus any ack. Server end of data queues the type's end
	 * package (1→8, 2→9, 1001→10, 4→27) and returns 0. Reset or reconnect is dispatched, and a
	 * nonzero dispatch gives 14000. If the loop ends because the handler changed, FAIL gives 33003
	 * and anything else gives 0.
	 */
	private int receiveData2(int dataType,
							 DataSyncCtrl dataSyncCtrl) {
		Logger.d("SubSyncHandler", "receiveData()");
		int errCode = 0;
		session.setStep(SyncStep.RECEIVE_STREAM_DATA);
		while (session.getHandler() == ResultCode.HAS_DATA) {
			DataPackage datapackage = protocolHandler.pollPackage();
			if ((null == datapackage)
					|| (4099 != datapackage.startOffset)) {
				Logger.d("SubSyncHandler", "receiveData socket timeout");
				if (null != datapackage) {
					// The bad reply's endOffset becomes the failure detail; with no reply at all
					// the detail is 0.
					setRetryCount(datapackage.endOffset);
					TraceDelegate.traceTag(datapackage.fileName);
				} else {
					setRetryCount(0);
				}
				errCode = 14000;
				return errCode;
			}

			session.setStream(datapackage.stream);
			DataPackage packet = session.getPackage(3);

			if (null != packet) {
				protocolHandler.enqueue(packet);
			}
			sendAck();
			SeqStatus seqStatus = session.getSeqStatus();
			if (SeqStatus.SERVER_DATA_END == seqStatus) {
				if (1 == dataType) {
					packet = session.getPackage(8);
				} else if (2 == dataType) {
					packet = session.getPackage(9);
				} else if (1001 == dataType) {
					packet = session.getPackage(10);
				} else if (4 == dataType) {
					packet = session.getPackage(27);
				}
				protocolHandler.enqueue(packet);
				return 0;
			} else if ((SeqStatus.RESETSTREAM == seqStatus) || (SeqStatus.RECONNECT == seqStatus)) {
				if (processCommand(session.getErrorCode()) != 0) {
					errCode = 14000;
					return errCode;
				}
			} else if (SeqStatus.SERVER_ABNORMAL == seqStatus) {
				setRetryCount(session.getSeqNo());
				errCode = 20000;
				return errCode;
			} else if (SeqStatus.UNPACKAGE_FAIL == seqStatus) {
				errCode = 21000;
				return errCode;
			}
		}
		if (session.getHandler() == ResultCode.FAIL) {
			errCode = 33003;
		}
		return errCode;
	}

	/**
	 * Sends op-result package 3 and checks the reply once. A 12000 is dispatched, giving 12000 if
	 * the dispatch fails and 0 otherwise; every other result is returned unchanged.
	 */
	private int sendDataOpRet2() {
		int errCode = 12000;
		Logger.d("SubSyncHandler", "sendDataOpRet()");
		session.setStep(SyncStep.SEND_DATA_OPRET);
		DataPackage datapackage = session.getPackage(3);
		if (null != datapackage) {
			protocolHandler.enqueue(datapackage);  //入队列
		}
		int res = handleCommand2();
		Logger.d("SubSyncHandler",
				"syncContactBase() handleCommand() = " + res);
		if (res == 12000) {
			return processCommand(session.getErrorCode()) != 0 ? errCode : 0;
		}
		return res;
	}

	/**
	 * Returns the map processor's upload step result unchanged.
	 */
	public int getErrorCode() {
		return requestHandler.uploadMap2();
	}

	/**
	 * Snapshots the counter, attaches a report header built from statusCode, sends end package 4,
	 * then reads up to three replies looking for a session id. A valid id is saved through
	 * setAccountName and package 14 is pushed. A network failure returns 14000 unwrapped; no id
	 * after three replies gives endError(15000 + retryCount).
	 */
	public int syncEnd2(int statusCode) {
		Logger.d("SubSyncHandler", "syncEnd()");
		TraceDelegate.trace("syncEnd");
		session.setStep(SyncStep.SYNC_END);
		syncInfo = session.getCounter();
		PackageHeader headerInfo = createSyncRequest(statusCode);
		session.setPackageHeader(headerInfo);
		DataPackage datapackage = session.getPackage(4);
		protocolHandler.enqueue(datapackage);
		String sessionId = null;
		for (int t = 0; t < 3; t++) {
			datapackage = protocolHandler.pollPackage();
			if ((null == datapackage) || (4099 != datapackage.startOffset)) {
				Logger.d("SubSyncHandler", "syncend() receiveData socket timeout");
				if (null != datapackage) {
					Logger.e("SubSyncHandler", "syncEnd() errorCode = " + datapackage.endOffset);
					setRetryCount(datapackage.endOffset);
					TraceDelegate.traceTag(datapackage.fileName);
				} else {
					setRetryCount(0);
				}
				return 14000;
			}
			session.setStream(datapackage.stream);
			SeqStatus seqStatus = session.getSeqStatus();
			if (SeqStatus.SERVER_ABNORMAL == seqStatus) {
				setRetryCount(session.getSeqNo());
				return 20000;
			} else if (SeqStatus.UNPACKAGE_FAIL == seqStatus) {
				return 21000;
			}
			sessionId = session.getSessionId();

			// A reply without a session id is skipped and the next one is polled, within the
			// three-try limit.
			if (sessionId == null) {
				continue;
			}
			if (StringUtil.isValid(sessionId)) {
				contactStore.setAccountName(sessionId);
			}
			datapackage = session.getPackage(14);
			protocolHandler.push(datapackage);
			break;
		}
		Logger.d("SubSyncHandler", "syncEnd save SyncKey:" + session.getSessionId());
		int errCode = 0;
		if (null == sessionId) {
			errCode = 15000;
		}
		if (errCode != 0) {
			errCode = CommandIds.endError(errCode + getRetryCount());
		}
		return errCode;
	}

	/**
	 * Sends cancel package 11 and keeps polling until a valid reply carries SUCC. A valid reply
	 * with any other result triggers another poll with no count limit; a missing or bad reply ends
	 * with 14000.
	 */
	public int syncCancel(int statusCode) {
		Logger.d("SubSyncHandler", "syncEnd() cancel");
		session.setStep(SyncStep.SYNC_CANCLE);
		syncInfo = session.getCounter();
		PackageHeader headerInfo = createSyncRequest(statusCode);
		session.setPackageHeader(headerInfo);
		DataPackage datapackage = session.getPackage(11);
		protocolHandler.enqueue(datapackage);
		while (true) {
			datapackage = protocolHandler.pollPackage();
			if ((null != datapackage)
					&& (4099 == datapackage.startOffset)) {
				session.setStream(datapackage.stream);
				if (session.getHandler() == ResultCode.SUCC) {
					return 0;
				}
			} else {
				Logger.d("SubSyncHandler", "receiveData socket timeout");
				if (null != datapackage) {
					TraceDelegate.traceTag(datapackage.fileName);
					setRetryCount(datapackage.endOffset);
				} else {
					setRetryCount(0);
				}
				return 14000;
			}
		}
	}

	/**
	 * The ack package 19 is queued only once the session reports it is finished.
	 */
	private void sendAck() {
		if (session.isFinished()) {
			DataPackage datapackage = session.getPackage(19);
			if (null != datapackage) {
				protocolHandler.enqueue(datapackage);  //入队列
			}
		}
	}

	/**
	 * Checks the reply from peekPackage; with no reply it returns 0. Procedure packages are judged
	 * only by status, and anything but 4099 gives 14000. For data packages, ERROR_SeqNo,
	 * RESETSTREAM and RECONNECT give 12000 for the caller to dispatch, SERVER_ABNORMAL gives 20000
	 * and UNPACKAGE_FAIL gives 21000. The two sequence statuses update the queue's sequence
	 * number, and other statuses give 0.
	 */
	private int handleCommand2() {
		int errCode = 0;
		DataPackage packet = protocolHandler.peekPackage();
		if (null != packet) {
			if (packet.packageType == DataPackage.PackageType.TYPE_PACKAGE_PROCEDUE) {
				if (packet.startOffset != 4099) {
					errCode = 14000;
				}
			} else {
				session.setStream(packet.stream);
				sendAck();
				SeqStatus seqStatus = session.getSeqStatus();
				if (seqStatus == SeqStatus.ERROR_SeqNo) {
					errCode = 12000;
				} else if (seqStatus == SeqStatus.RECEIVE_SeqNo) {
					int errorCode = session.getErrorCode();
					protocolHandler.setSeqNo(errorCode);
				} else if (SeqStatus.RESETSTREAM == seqStatus) {
					errCode = 12000;
				} else if (seqStatus == SeqStatus.RECONNECT) {
					errCode = 12000;
				} else if (seqStatus == SeqStatus.SERVER_RECEIVE_PACKAGE_SEQNO) {
					int successCode = session.getErrorCount();
					protocolHandler.setSeqNo(successCode);
				} else if (seqStatus == SeqStatus.SERVER_ABNORMAL) {
					setRetryCount(session.getSeqNo());
					errCode = 20000;
				} else if (seqStatus == SeqStatus.UNPACKAGE_FAIL) {
					errCode = 21000;
				}
			}
		}
		return errCode;
	}

	public void setCancelled(boolean flag) {
		cancelled = flag;
	}

	/**
	 * Overwrites rather than adds, so only the latest failure detail reaches the error wrappers.
	 */
	public void setRetryCount(int value) {
		this.retryCount = value;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * Callers pass 12 as arg2 when a phase starts and 13 when it ends; with no listener nothing is
	 * sent.
	 */
	private void notifyListener(int arg1, int arg2,
								int result, int totalcount,
								Object obj) {
		if (listener != null) {
			listener.onEvent(arg1, arg2, result, totalcount, obj);
		}
	}

	private boolean isMapReady() {
		return contactStore.isValid();
	}

	/**
	 * Caches the session counter on first use; syncEnd2 and syncCancel replace it with a fresh
	 * snapshot.
	 */
	public SyncCounter getSyncInfo() {
		if (null == syncInfo) {
			syncInfo = session.getCounter();
		}
		return syncInfo;
	}

	/**
	 * Adds the pending md5 count and the sizes of the add and update maps, treating nulls as 0.
	 * For example, 0 + 2 + 0 gives true.
	 */
	public boolean hasPendingData() {
		int size = ((pendingPhotoMd5s != null) ? pendingPhotoMd5s.size() : 0);
		int extra = ((photoInfo != null && photoInfo.getAddMap() != null) ? photoInfo.getAddMap()
				.size() : 0);
		int update = ((photoInfo != null && photoInfo.getUpdateMap() != null) ? photoInfo.getUpdateMap()
				.size() : 0);
		return size + extra + update > 0;
	}

	/**
	 * Only logs each non-null controller's finished flag, catches any Throwable, and returns 0 in
	 * every case.
	 */
	public int delAllData2(List<DataSyncCtrl> delCtrls) {
		Logger.d("SubSyncHandler", "delAllData()");
		try {
			if (delCtrls != null) {
				for (DataSyncCtrl ctrl : delCtrls) {
					if (ctrl != null) {
						Logger.d("SubSyncHandler", "delAllData():" + ctrl.isFinished());
					}
				}
			}
		} catch (Throwable t) {
			Logger.e("SubSyncHandler", "delAllData() t:" + t.toString());
			t.printStackTrace();
		}
		return 0;
	}

	/**
	 * Only contacts (dataType 1) change anything. For type 200 with a valid map, the request is
	 * enabled and gets page index = add-map size and page count = update-map size; otherwise it is
	 * disabled. -213 becomes 201. An empty session id disables the request afterwards, so type 200
	 * with 3 adds and 1 update still ends disabled.
	 */
	private int confirmSyncType(int dataType, int syncType, String sessionId, SyncRequest request) {
		Logger.d("SubSyncHandler", "syncTypeConfirme() dataType = " + dataType + " syncType = " + syncType + " synckey = " + sessionId);
		if (dataType == 1) {   //通讯录
			if (syncType == 200) {
				if (!isMapReady()) {
					Logger.d("SubSyncHandler", "syncTypeConfirme() map表不可用");
					request.setEnabled(false);
					SyncTraceRecorder.getInstance().appendLocalMapExist(false);
				} else {
					request.setEnabled(true);
					request.setPageIndex(contactStore.getAddMap().size());
					request.setPageCount(contactStore.getUpdateMap().size());
					SyncTraceRecorder.getInstance().appendLocalMapExist(true);
				}
			} else if (-213 == syncType) {
				syncType = 201;
			}
			SyncTraceRecorder.getInstance().appendSyncKey(sessionId);
			if (TextUtils.isEmpty(sessionId)) {
				request.setEnabled(false);
			}
		}
		return syncType;
	}

	/**
	 * Maps the status code through SyncResultMapper and passes both values, plus the counter
	 * stats, to the shared report builder. The filled report becomes the header for the end or
	 * cancel package.
	 */
	private PackageHeader createSyncRequest(int syncMoudle) {
		SyncReportBuilder reportBuilder = SyncReportBuilder.getInstance();
		reportBuilder.setSyncCounts(SyncResultMapper.map(syncMoudle), syncMoudle);
		reportBuilder.applyStatistics(getSyncInfo());
		return reportBuilder.fillReport();
	}
}
