/*
 * Builds outgoing sync protocol packets and decodes incoming ones, reporting results through a
 * ProtocolCallback. buildStream maps a command number to a builder. Each builder starts from a
 * DhwPackageHelper header, sets command fields and usually serializes a JCE body that is
 * compressed and then encrypted. sendStream dispatches a received Bundle2 by its header revision
 * to an unpacker, which decrypts, decompresses and reads a JCE struct before calling the callback.
 * State is shared across calls: the session id comes from a 1004 reply, syncInfo from
 * handleHeader, mReceiveSeqNo from handleAck and fileList from sendFileList, so those calls must
 * come before the packets that use them.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.processor;

import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.PackageHandler;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.ProtocolCallback;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.PackageHeader;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncCounter;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncProgress;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncRequest;
import com.tencent.wscl.wslib.util.CompressUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import app.messages.AccountData;
import app.messages.AccountRecord;
import app.messages.AuxHolder;
import messages.CancelRequest;
import app.messages.ColorValue;
import app.messages.ConfigMessage;
import app.messages.CounterMessage;
import app.messages.Bundle2;
import app.messages.Dimensions;
import messages.GetClientMapRequest;
import messages.GetStuffRetRequest;
import app.messages.HeaderBlock;
import app.messages.HeaderInfo;
import app.messages.MetaData;
import app.messages.NameList;
import app.messages.NamedValue;
import app.messages.ProfileRecord;
import messages.ProgressRecord;
import app.messages.RecordMessage;
import messages.ResetStreamRet;
import app.messages.ResponseBody;
import messages.RetryInfo;
import messages.ServerAbnormal;
import app.messages.SessionInfo;
import messages.StreamDataEndRet;
import messages.SyncEndRet;
import messages.SyncId;
import messages.SyncInitRet;

import java.util.ArrayList;
import com.tencent.wscl.wslib.platform.EncryptTool;

public class SignalingProcessor implements PackageHandler {

	/**
	 * Supplies header values, body fields and both keys: getSignature for the client-map, cancel
	 * and server-abnormal bodies, getToken for every other body.
	 */
	private SyncRequest mSetting = null;

	private ProtocolCallback callback = null;

	/**
	 * Created lazily by handleHeader. Until then the sync-check and stuff bodies wrap a null
	 * profile or account.
	 */
	private AccountData syncInfo = null;

	/**
	 * Last value passed to handleAck. The reconnect and get-stuff-ret builders send the larger of
	 * this and callback.getProtocolVersion().
	 */
	private int mReceiveSeqNo = 0;

	/**
	 * Copied into versionCode by the client-map, cancel, sync-start, stream, sync-check and
	 * heartbeat builders. Only handleError assigns it.
	 */
	private int mSendSeqNo = 0;

	/**
	 * Set from the nickname of a 1004 reply and read only through getSessionId.
	 */
	private String mSessionId = null;

	private DhwPackageHelper headerBuilder;

	/**
	 * Held by reference from sendFileList and read only when a stream-end packet is built with
	 * retries 1.
	 */
	private ArrayList<String> fileList = null;

	public SignalingProcessor(SyncRequest mSetting, ProtocolCallback callback) {
		this.mSetting = mSetting;
		this.callback = callback;

		headerBuilder = new DhwPackageHelper();
	}

	@Override
	public void handleAck(int mReceiveSeqNo) {
		this.mReceiveSeqNo = mReceiveSeqNo;
	}

	@Override
	public void handleHeader(PackageHeader header) {
		// The same AccountData is reused and overwritten on each call. A null header still creates
		// it but leaves its fields at their defaults.
		if (null == syncInfo) {
			syncInfo = new AccountData();
		}

		if (null != header) {
			syncInfo.flags = header.getFlags();
			syncInfo.reserved9 = header.getReserved9();
			syncInfo.reserved10 = header.getReserved10();
			syncInfo.count = header.getCount();
			syncInfo.reserved11 = header.getReserved11();
			syncInfo.cmdId = header.getCmdId();
			syncInfo.reserved2 = header.getReserved2();
			syncInfo.dataSize = header.getDataSize();
			syncInfo.name3 = header.getName3();
			syncInfo.name1 = header.getName1();
			syncInfo.reserved1 = header.getReserved1();
			syncInfo.name2 = header.getName2();
			syncInfo.reserved6 = header.getReserved6();
			syncInfo.reserved8 = header.getReserved8();
			syncInfo.reserved7 = header.getReserved7();
			syncInfo.checksum = header.getChecksum();
			syncInfo.reserved4 = header.getReserved4();
			syncInfo.reserved3 = header.getReserved3();
			syncInfo.reserved5 = header.getReserved5();
			syncInfo.version = header.getVersion();
			syncInfo.reserved12 = header.getReserved12();
			syncInfo.reserved13 = header.getReserved13();
			syncInfo.reserved14 = header.getReserved14();
		}
	}

	@Override
	public void handleError(int resultCode) {
		// The given code becomes the versionCode stamped into later headers.
		this.mSendSeqNo = resultCode;
	}

	private void setSessionId(String sessionId) {
		this.mSessionId = sessionId;
	}

	/**
	 * Never returns null: a missing id becomes "" and is kept, so headers built before a 1004
	 * reply carry an empty nickname.
	 */
	private String getSessionId() {
		if (null == mSessionId) {
			mSessionId = "";
		}
		return mSessionId;
	}

	@Override
	public Bundle2 buildStream(int cmd) {
		Bundle2 dhwPackage = null;
		switch (cmd) {
			case 4:
				dhwPackage = buildSyncCheckPacket();
				break;
			case 1:
				dhwPackage = buildSyncStartPacket();
				break;
			case 5:
				dhwPackage = buildStreamDataPacket(1);
				break;
			case 6:
				dhwPackage = buildStreamDataPacket(2);
				break;
			case 26:
				dhwPackage = buildStreamDataPacket(4);
				break;
			case 7:
				dhwPackage = buildStreamDataPacket(1001);
				break;
			case 25:
				dhwPackage = buildStreamDataPacket(1007);
				break;
			case 8:
				dhwPackage = buildStreamEndPacket(1);
				break;
			case 9:
				dhwPackage = buildStreamEndPacket(2);
				break;
			case 27:
				dhwPackage = buildStreamEndPacket(4);
				break;
			case 10:
				dhwPackage = buildStreamEndPacket(1001);
				break;
			case 12:
				dhwPackage = buildReConnectPacket();
				break;
			case 11:
				dhwPackage = buildSyncStuffPacket();
				break;
			case 13:
				dhwPackage = buildEndPacket();
				break;
			case 19:
				dhwPackage = buildGetStuffRetPacket();
				break;
			case 14:
				dhwPackage = buildHeartbeatPacket();
				break;
			case 22:
				dhwPackage = buildGetClientMapPacket();
				break;
			case 23:
				dhwPackage = buildCancelPacket();
				break;
			default:
				break;
		}

		return dhwPackage;
	}

	@Override
	public void sendStream(Bundle2 dhwPackage) {
		if (dhwPackage != null) {
			ConfigMessage cmd = dhwPackage.config;
			int cmdNo = cmd.revision;
			byte[] data = dhwPackage.blob;
			// The incoming header's nickname carries the session id that unpackSyncInit stores.
			String sessionId = cmd.nickname;

			if (data != null) {
				switch (cmdNo) {
					case 1011:
						notifyReconnect();
						break;
					case 1003:
						unpackReConnect(data);
						break;
					case 1008:
						unpackGetStuffRet(data);
						break;
					case 1017:
						unpackGetClientMapRet(data);
						break;
					case 1004:
						unpackSyncInit(data, sessionId);
						break;
					case 1012:

						// The incoming retries value identifies which stream the data-end reply
						// belongs to.
						unpackStreamDataEndRet(cmd.retries, data);
						break;
					case 1009:
						unpackResetStream(data);
						break;
					case 1013:
						notifyStreamReset(cmd.retries);
						break;
					case 1005:

						unpackSyncEnd(data);
						break;
					case 1014:
						notifyStreamEnd(cmd.retries);
						break;
					case 2001:
						unpackServerAbnormal(data);
						break;
				}
			}
		}

	}

	/**
	 * Uses an empty nickname and the signature key instead of the token. unpackGetClientMapRet
	 * decrypts its reply with the same key.
	 */
	private Bundle2 buildGetClientMapPacket() {
		Bundle2 csGetClientMapReq = new Bundle2();

		ConfigMessage getClientMapReqHead = headerBuilder.buildPacket(mSetting);
		getClientMapReqHead.nickname = "";
		getClientMapReqHead.versionCode = mSendSeqNo;
		getClientMapReqHead.revision = 17;
		getClientMapReqHead.retries = 1006;
		getClientMapReqHead.token = mSetting.getKey();

		GetClientMapRequest body = new GetClientMapRequest();
		body.extraInfo = mSetting.getExtraInfo();
		body.cookie = mSetting.getCookie();
		body.syncType = DhwPackageHelper.toServerType(mSetting.getEndIndex());

		// getEnabled() true sends mapFlag 0xa2 and false sends 0xa1.
		if (mSetting.getEnabled()) {
			Logger.i("SignalingProcessor", "mSetting.isMapExist()");
			body.mapFlag = 0xa2;
		} else {
			Logger.i("SignalingProcessor", "mSetting.isMapExist() NOT !");
			body.mapFlag = 0xa1;
		}

		body.pageIndex = mSetting.getPageIndex();
		body.pageCount = mSetting.getPageCount();

		byte[] bodyData = body.toByteArray();

		bodyData = CompressUtil.compress(bodyData);

		bodyData = EncryptTool.encryptBytes(bodyData, mSetting.getSignature());

		// Only the encrypted result is checked, so a failed encryption makes buildStream return
		// null.
		if (bodyData == null) {
			return null;
		}

		csGetClientMapReq.config = getClientMapReqHead;
		csGetClientMapReq.blob = bodyData;

		return csGetClientMapReq;
	}

	/**
	 * The body is a fixed type 0x01 and is encrypted with the signature key. It returns null if
	 * encryption yields null.
	 */
	private Bundle2 buildCancelPacket() {
		Bundle2 csCancelReqPack = new Bundle2();

		ConfigMessage cancelHead = headerBuilder.buildPacket(mSetting);
		cancelHead.nickname = "";
		cancelHead.versionCode = mSendSeqNo;
		cancelHead.revision = 18;
		cancelHead.retries = 1006;
		cancelHead.token = mSetting.getKey();

		CancelRequest body = new CancelRequest();
		body.type = 0x01;
		byte[] bodyData = body.toByteArray();

		bodyData = CompressUtil.compress(bodyData);
		bodyData = EncryptTool.encryptBytes(bodyData,
				mSetting.getSignature());

		if (bodyData == null) {
			return null;
		}

		csCancelReqPack.config = cancelHead;
		csCancelReqPack.blob = bodyData;
		return csCancelReqPack;
	}

	/**
	 * Sent before any session id exists, so the nickname is "". The body is encrypted with the
	 * token.
	 */
	private Bundle2 buildSyncStartPacket() {
		Bundle2 csSyncStartPack = new Bundle2();

		ConfigMessage syncInitHead = headerBuilder.buildPacket(mSetting);
		syncInitHead.nickname = "";
		syncInitHead.versionCode = mSendSeqNo;
		syncInitHead.revision = 4;
		syncInitHead.retries = 1006;
		syncInitHead.token = mSetting.getKey();

		ResponseBody body = new ResponseBody();
		HeaderBlock header = new HeaderBlock();
		SyncId syncID = new SyncId();
		syncID.sessionId = mSetting.getCookie();
		header.syncId = syncID;
		header.pageSize = mSetting.getPageSize();

		ColorValue dimens = new ColorValue();
		dimens.red = mSetting.getMaxWidth();
		dimens.green = mSetting.getMaxHeight();
		dimens.blue = mSetting.getSlot();

		MetaData metaData = new MetaData();
		metaData.timestamp = mSetting.getTimestamp();
		metaData.serverUrl = mSetting.getServerUrl();
		metaData.maxPackageSize = mSetting.getMaxPackageSize();
		metaData.sessionName = mSetting.getSessionName();
		metaData.localName = mSetting.getLocalName();
		metaData.remoteName = mSetting.getRemoteName();
		metaData.syncType = DhwPackageHelper.toServerType(mSetting.getEndIndex());
		metaData.startIndex = mSetting.getStartIndex();
		metaData.maxRetry = mSetting.getMaxRetry();
		metaData.version = 1;
		metaData.mode = 2;
		metaData.description = mSetting.getDescription();
		metaData.seqList = mSetting.getSeqList();

		body.header = header;
		body.title = mSetting.getExtraInfo();
		body.status = dimens;
		body.meta = metaData;
		body.flags = 1;

		// 根据不同类型进行封装
		if (mSetting.getTotalEntries() == 1) {
			RetryInfo retryInfo = new RetryInfo();
			retryInfo.retryIndex = mSetting.getRetryIndex();
			byte[] bodyDatas = retryInfo.toByteArray();
			body.data = bodyDatas;
		}

		// With 4 entries and a non-null progress, the ProgressRecord replaces data and flags
		// becomes 4. Otherwise flags stays 1, e.g. 1 entry sends RetryInfo bytes with flags 1, and
		// 4 entries with null progress leave data unset.
		if (mSetting.getTotalEntries() == 4) {
			SyncProgress info = mSetting.getSyncInfo();
			if (info != null) {
				ProgressRecord syncInfo = new ProgressRecord();
				// Integer division drops the remainder before the cast, e.g. 12345 becomes 12.
				syncInfo.timestamp = (int) (info.getStartTime() / 1000L);
				syncInfo.fileList = info.getFileList();
				syncInfo.count = DhwPackageHelper.toClientType(info.getCount());
				body.data = syncInfo.toByteArray();
				body.flags = 4;
			}
		}

		byte[] bodyData = body.toByteArray();
		bodyData = CompressUtil.compress(bodyData);
		bodyData = EncryptTool.encryptBytes(bodyData, mSetting.getToken());

		if (bodyData == null) {
			return null;
		}
		csSyncStartPack.config = syncInitHead;
		csSyncStartPack.blob = bodyData;
		return csSyncStartPack;
	}

	/**
	 * A header-only request whose blob is a single zero byte, neither compressed nor encrypted.
	 * The revision is always 12, and the caller's retries value tells the stream apart.
	 */
	private Bundle2 buildStreamDataPacket(int retries) {
		Bundle2 csDataReq = new Bundle2();
		ConfigMessage getDatHead = headerBuilder
				.buildPacket(mSetting);
		getDatHead.nickname = getSessionId();
		getDatHead.versionCode = mSendSeqNo;
		getDatHead.revision = 12;
		getDatHead.retries = retries;

		csDataReq.config = getDatHead;
		csDataReq.blob = new byte[1];
		return csDataReq;

	}

	private Bundle2 buildStreamEndPacket(int retries) {
		Bundle2 csDataReq = new Bundle2();
		ConfigMessage getDatHead = headerBuilder
				.buildPacket(mSetting);
		getDatHead.nickname = getSessionId();
		getDatHead.revision = 13;
		getDatHead.retries = retries;
		getDatHead.versionCode = mSendSeqNo;

		csDataReq.config = getDatHead;

		NameList body = new NameList();
		// Other streams, or a stream sent before sendFileList, get an empty NameList.
		if (retries == 1 && fileList != null) {
			body.names = fileList;
		}
	
		// encodeBody's result is not null-checked here, unlike the client-map, cancel and
		// sync-start builders.
		csDataReq.blob = encodeBody(body.toByteArray());

		return csDataReq;

	}

	/**
	 * Wraps the syncInfo captured by handleHeader, so handleHeader must run first for the body to
	 * carry header data.
	 */
	private Bundle2 buildSyncCheckPacket() {
		Bundle2 syncCheckPackage = new Bundle2();
		byte[] bodyData = null;

		ConfigMessage header = headerBuilder.buildPacket(mSetting);
		header.nickname = getSessionId();
		header.revision = 5;
		header.retries = 1006;
		header.versionCode = mSendSeqNo;


		ProfileRecord body = new ProfileRecord();
		body.profile = syncInfo;
		byte[] bodyDatas = body.toByteArray();

		bodyData = encodeBody(bodyDatas);

		syncCheckPackage.config = header;
		syncCheckPackage.blob = bodyData;
		return syncCheckPackage;
	}

	private Bundle2 buildSyncStuffPacket() {
		Bundle2 syncStuffPack = new Bundle2();
		byte[] bodyData = null;

		ConfigMessage syncStuffHead = headerBuilder
				.buildPacket(mSetting);
		syncStuffHead.nickname = getSessionId();
		syncStuffHead.revision = 14;
		// versionCode is not set here, so the value from buildPacket stands.
		syncStuffHead.retries = 1005;

		AccountRecord body = new AccountRecord();
		body.account = syncInfo;
		byte[] bodyDatas = body.toByteArray();


		bodyData = encodeBody(bodyDatas);

		syncStuffPack.config = syncStuffHead;
		syncStuffPack.blob = bodyData;
		return syncStuffPack;
	}

	private Bundle2 buildReConnectPacket() {
		// The sequence number sent is the larger of the two. For example, received 7 and protocol
		// 5 give 7, received 3 and protocol 5 give 5, and a tie gives the shared value.
		int netLatesSeqNo = callback.getProtocolVersion();
		int SN = netLatesSeqNo;
		if (mReceiveSeqNo >= netLatesSeqNo) {
			SN = mReceiveSeqNo;
		}

		Logger.d("SignalingProcessor", "getReConnetPackage() mReceiveSeqNo = " + mReceiveSeqNo + " netLatesSeqNo = " + netLatesSeqNo);
		Bundle2 reConnectPackage = new Bundle2();
		byte[] bodyData = null;

		ConfigMessage header = headerBuilder.buildPacket(mSetting);
		header.nickname = getSessionId();
		header.revision = 3;
		header.retries = 1005;

		SessionInfo body = new SessionInfo();
		HeaderInfo headerinfo = new HeaderInfo();
		headerinfo.seqNo = SN;

		int client = mSetting.getEndIndex();
		// The end index is converted with toServerType, as in the client-map and sync-start
		// bodies.
		body.version = DhwPackageHelper.toServerType(client);
		body.info = headerinfo;

		byte[] bodyDatas = body.toByteArray();
		bodyData = encodeBody(bodyDatas);

		reConnectPackage.config = header;
		reConnectPackage.blob = bodyData;


		return reConnectPackage;
	}

	/**
	 * Like the stream-data request, this carries a one-byte blob with no compression or encryption
	 * and no versionCode.
	 */
	private Bundle2 buildEndPacket() {

		Bundle2 endPack = new Bundle2();
		byte[] bodyData = null;

		ConfigMessage syncStuffHead = headerBuilder.buildPacket(mSetting);
		syncStuffHead.nickname = getSessionId();
		syncStuffHead.revision = 8;
		syncStuffHead.retries = 1005;

		bodyData = new byte[1];

		endPack.config = syncStuffHead;
		endPack.blob = bodyData;

		return endPack;
	}

	private Bundle2 buildGetStuffRetPacket() {
		// Uses the same max rule as buildReConnectPacket, then sends the result inside a
		// GetStuffRetRequest.
		int netLatesSeqNo = callback.getProtocolVersion();
		int SN = netLatesSeqNo;
		if (mReceiveSeqNo >= netLatesSeqNo) {
			SN = mReceiveSeqNo;
		}

		Logger.d("SignalingProcessor", "getCSGetStuffRetPackage:" + SN);

		Bundle2 getStuffRetPack = new Bundle2();
		byte[] bodyData = null;

		ConfigMessage syncStuffHead = headerBuilder
				.buildPacket(mSetting);
		syncStuffHead.nickname = getSessionId();
		syncStuffHead.revision = 11;
		syncStuffHead.retries = 1005;

		GetStuffRetRequest body = new GetStuffRetRequest();
		HeaderInfo headerinfo = new HeaderInfo();
		headerinfo.seqNo = SN;

		body.header = headerinfo;
		byte[] bodyDatas = body.toByteArray();


		bodyData = encodeBody(bodyDatas);

		getStuffRetPack.config = syncStuffHead;
		getStuffRetPack.blob = bodyData;
		return getStuffRetPack;
	}

	private Bundle2 buildHeartbeatPacket() {
		Bundle2 heartBeatPack = new Bundle2();

		byte[] bodyData = null;
		ConfigMessage heartBeathead = headerBuilder.buildPacket(mSetting);
		heartBeathead.nickname = getSessionId();
		heartBeathead.revision = 16;
		heartBeathead.retries = 1006;
		heartBeathead.versionCode = mSendSeqNo;

		// The heartbeat body always has count 1, compressed and encrypted with the token.
		CounterMessage body = new CounterMessage();
		body.count = 1;
		byte[] bodyDatas = body.toByteArray();


		bodyData = encodeBody(bodyDatas);

		heartBeatPack.config = heartBeathead;
		heartBeatPack.blob = bodyData;

		return heartBeatPack;
	}

	private void unpackGetClientMapRet(byte[] message) {
		try {
			// The steps run in the reverse order of building: decrypt with the signature key, then
			// decompress, then read JCE.
			byte[] bodyData = EncryptTool.decryptBytes(message, mSetting.getSignature());

			bodyData = CompressUtil.decompress(bodyData);

			JceInputStream in = new JceInputStream(bodyData);
			NamedValue body = new NamedValue();
			body.readFrom(in);

			// The reply is reported through onError. A decode failure is reported through onNotify,
			// as in the other unpackers.
			callback.onError(body.code, body.value);
		} catch (Throwable e) {
			callback.onNotify(1017);
            Logger.e("SignalingProcessor", "unPackageSCGetClientMapRet() error = " + e.toString());
		}
	}

	private void unpackSyncInit(byte[] syncInitPackdata, String cookie) {

		int width = 0, height = 0, depth = 0;
		try {
			// Stored before decoding, so a reply that fails to decrypt or parse still sets the
			// session id for later headers.
			setSessionId(cookie);

			byte[] bodyData;
			bodyData = EncryptTool.decryptBytes(syncInitPackdata, mSetting.getToken());

			bodyData = CompressUtil.decompress(bodyData);

			JceInputStream in = new JceInputStream(bodyData);
			SyncInitRet in_b = new SyncInitRet();
			in_b.readFrom(in);

			// Width, height and depth stay 0 when the reply has no dimensions.
			Dimensions size = in_b.dimensions;
			if (size != null) {
				width = size.width;
				height = size.height;
				depth = size.depth;
			}

			int tt = in_b.pageIndex;
			int notmal = in_b.pageCount;
			callback.onProgress(tt, notmal, cookie, width, height, depth);
		} catch (Throwable e) {
            callback.onNotify(1004);
            Logger.e("SignalingProcessor", "unPackageSCSyncInit() error = " + e.toString());
		}
	}

	private void notifyStreamReset(int retries) {
		callback.onStreamError(retries);
	}

	/**
	 * Reports the page index, page count and items for the stream named by retries. Any decode
	 * failure becomes onNotify(1012).
	 */
	private void unpackStreamDataEndRet(int retries, byte[] message) {
		try {
			byte[] bodyData = EncryptTool.decryptBytes(message, mSetting.getToken());

			bodyData = CompressUtil.decompress(bodyData);

			JceInputStream in = new JceInputStream(bodyData);
			StreamDataEndRet body = new StreamDataEndRet();
			body.readFrom(in);

			int sum = body.pageCount;
			int nowPage = body.pageIndex;

			if (callback != null) {
				callback.onDataListReceived(retries, nowPage, sum, body.items);
			}
		} catch (Throwable e) {
			callback.onNotify(1012);
            Logger.e("SignalingProcessor", "handleSCStreamDataEndRet() error = " + e.toString());
		}
	}

	private void unpackSyncEnd(byte[] syncEndPackdata) {
		try {
			byte[] bodyData = EncryptTool.decryptBytes(syncEndPackdata, mSetting.getToken());

			bodyData = CompressUtil.decompress(bodyData);

			JceInputStream in = new JceInputStream(bodyData);
			SyncEndRet body = new SyncEndRet();
			body.readFrom(in);

			// A reply without syncId throws inside the try and is reported as onNotify(1005).
			SyncId header = body.syncId;

			// Copies the six server counters into SyncCounter exactly as paired below, logs them,
			// then hands them over with the session id.
			SyncCounter info = new SyncCounter();
			info.setFailCount(body.addCount);
			info.setSizeCount(body.modCount);
			info.setServerCount(body.delCount);
			info.setTotalBytes(body.failCount);
			info.setBatchCount(body.invalidCount);
			info.setLocalCount(body.totalCount);

            Logger.w("SignalingProcessor", "Server log add=" + body.addCount
                    + " mod=" + body.modCount + " del=" + body.delCount
                    + " total=" + body.totalCount + " invalid=" + body.invalidCount
                    + " fail=" + body.failCount);

			callback.onSyncFinished(header.sessionId, info);
		} catch (Throwable e) {
			callback.onNotify(1005);
            Logger.e("SignalingProcessor", "unPackageSCSyncEnd() error = " + e.toString());
		}

	}

	private void notifyStreamEnd(int retries) {
		callback.onRetry(retries);
	}

	/**
	 * Reports priority, ref.seqNo and label through onFileSent. A missing ref throws and is
	 * reported as onNotify(1003) with a stack trace.
	 */
	private void unpackReConnect(byte[] message) {
		try {
			byte[] bodyData = null;
			bodyData = EncryptTool.decryptBytes(message, mSetting.getToken());

			bodyData = CompressUtil.decompress(bodyData);
			JceInputStream in = new JceInputStream(bodyData);

			RecordMessage body = new RecordMessage();
			body.readFrom(in);

			HeaderInfo headerinfo = body.ref;
			String name = body.label;
			int status = body.priority;

			if (callback != null) {
				callback.onFileSent(status, headerinfo.seqNo, name);
			}

		} catch (Throwable e) {
			callback.onNotify(1003);
            Logger.e("SignalingProcessor", "unPackageSCReConnet() error = " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Only the header's sequence number is passed on, through onStepStart.
	 */
	private void unpackResetStream(byte[] message) {
		try {
			byte[] bodyData = EncryptTool.decryptBytes(message, mSetting.getToken());

			bodyData = CompressUtil.decompress(bodyData);

			JceInputStream in = new JceInputStream(bodyData);
			ResetStreamRet body = new ResetStreamRet();
			body.readFrom(in);

			HeaderInfo headerinfo = body.header;

			if (callback != null) {
				callback.onStepStart(headerinfo.seqNo);
			}
		} catch (Throwable e) {
			callback.onNotify(1009);
			Logger.e("SignalingProcessor", "unPackageSCResetStream() error = " + e.toString());
		}
	}

	/**
	 * Revision 1011 decodes nothing and only calls onCancel.
	 */
	private void notifyReconnect() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	/**
	 * Acknowledges the sequence number in the reply's aux header through onPackageAck.
	 */
	private void unpackGetStuffRet(byte[] message) {
		try {
			byte[] bodyData;

			bodyData = EncryptTool.decryptBytes(message, mSetting.getToken());

			bodyData = CompressUtil.decompress(bodyData);

			JceInputStream in = new JceInputStream(bodyData);
			AuxHolder body = new AuxHolder();
			body.readFrom(in);

			HeaderInfo headerinfo = body.aux;

			if (callback != null) {
				callback.onPackageAck(headerinfo.seqNo);
			}
		} catch (Throwable e) {
			callback.onNotify(1008);
			Logger.e("SignalingProcessor", "unPackageSCGetStuffRet() error = " + e.toString());
		}
	}

	private void unpackServerAbnormal(byte[] message) {
		try {
			// Uses the signature key, like the client-map reply. Code and message go to onMessage.
			byte[] bodyData = EncryptTool.decryptBytes(message, mSetting.getSignature());

			bodyData = CompressUtil.decompress(bodyData);

			JceInputStream in = new JceInputStream(bodyData);

			ServerAbnormal body = new ServerAbnormal();
			body.readFrom(in);

			int errCode = body.code;
			String errDes = body.message;

			if (callback != null) {
				callback.onMessage(errCode, errDes);
			}
		} catch (Throwable e) {
			callback.onNotify(2001);
            Logger.e("SignalingProcessor", "unPackageSCServerAbnormal() error = " + e.toString());
		}
	}

	/**
	 * Compresses and then encrypts with the token, the inverse of the token-keyed unpackers. It
	 * may return null if encryption fails.
	 */
	private byte[] encodeBody(byte[] bodyData) {
		bodyData = CompressUtil.compress(bodyData);
		bodyData = EncryptTool.encryptBytes(bodyData, mSetting.getToken());
		return bodyData;
	}

	@Override
	public void sendFileList(ArrayList<String> list) {
		fileList = list;
	}
}
