/*
 * Keeps a snapshot of the logged-in account's phone contacts and restores the contacts from it,
 * using either a local file or versions held on the server. generateLocalTimeMachine writes the
 * snapshot: an encoded header line, then length-prefixed Base64 vCard records, in a file named by
 * the MD5 hex of the account name. getLocalTimeMachine reads that header back,
 * fetchNetTimeMachines asks the server for its version list, and getTimeMachines merges the two
 * and sorts them. rollBackVersion either wipes the phone's contacts and refills them from the
 * file, or asks the server to roll back; either way it then starts a full contact sync, whose
 * progress and outcome reach the observer through onSyncStateChanged. readVersionFile must run
 * before a binary restore, because it sets the static header length, file version and expected
 * count that the restore reads.
 */
package com.tencent.qqpim.sdk.apps.timemachine;

import android.content.Context;
import android.os.Environment;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachineObserver;
import com.tencent.qqpim.sdk.apps.RecordNumProcessor;
import com.tencent.belnonor.sdk.apps.account.AccountObjectFactory;
import com.tencent.belnonor.sdk.apps.accountfilter.ContactAccountFilter;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.crypto.DynamicKey;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.defines.ContactCategory;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.qqpim.sdk.defines.EntityConverter;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.sync.contact.SYSContactGroupDao;
import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.SyncSession;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.qqpim.sdk.util.SyncLogUpdater;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.BuildInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.AccountInfo;
import model.ClientInfo;
import model.RollbackRequest;
import model.RollbackResponse;
import app.model.SessionInfo;
import model.VersionInfoRequest;
import model.VersionInfoResponse;
import app.util.Md5Utils;

/**
 * 云备份核心逻辑
 */
public class TimeMachineModel implements ISyncProcessorObsv, ITimeMachine {

	/**
	 * External-storage folder for the snapshot. Rollbacks with ID -999 read from here, and
	 * getLocalTimeMachine prefers this copy when storage is mounted.
	 */
	private static final String sdCardDir = Environment
	.getExternalStorageDirectory().getPath()
	+ "/belnonor/timemachine";
	/**
	 * Folder under the app's internal files directory. Rollbacks with any ID other than -999 read
	 * from here.
	 */
	private static final String internalDir = FileUtils.getInternalFilesDir() + "/belnonor/timemachine";
	
	/**
	 * Byte length of the header line plus one for its line break, set by readVersionFile. The
	 * binary restore skips exactly this many bytes before the first record. It is static, so all
	 * instances share it and it holds the value from whichever file was read last.
	 */
	private static int headerLength = 0;
	/**
	 * Format version from the last parsed header. A value of 2 selects the length-prefixed binary
	 * restore, and any other value selects the line-by-line restore. It starts at 1 and keeps its
	 * old value when a header has no VERSION line.
	 */
	private static int fileVersion = 1;
	/**
	 * Contact count from the last parsed header. The binary restore stops when it is 0; otherwise
	 * the restore uses it to scale progress.
	 */
	private static int expectedContactCount = 0;	
	/**
	 * The observer may be null, and every callback site checks for that. The context goes to the
	 * sync processor, the group DAO and the contact DAO used while writing records.
	 */
	public TimeMachineModel(ITimeMachineObserver observer, Context context) {
		this.observer = observer;
		this.context = context;
	}
	
	/**
	 * 【接口方法】<br>
	 * 从服务器获取历史时光机，本地时光机 , 只是从服务器获取，只是获取，不要做其他操作。
	 */
	@Override
	public PMessage getTimeMachines() {
		// Appends the local snapshot to the server list. If the server returned no list, a new
		// list is made and stored back into msg.obj1. The list is then ordered newest first. msgId
		// keeps the server outcome even when only the local entry is present.
		PMessage msg = fetchNetTimeMachines();
		TimeMachineVersionInfo localTimeMachine = getLocalTimeMachine();
		
		List<TimeMachineVersionInfo> versionInfos = (List<TimeMachineVersionInfo>) msg.obj1;
		
		if(localTimeMachine != null){
			if(versionInfos != null){
				versionInfos.add(localTimeMachine);
			}else{
				versionInfos = new ArrayList<TimeMachineVersionInfo>();
				versionInfos.add(localTimeMachine);
				msg.obj1 = versionInfos;
			}
		}
		
		PerfTracker.endAndReset("get_timemachine_list");
		
		// sequence
		if(versionInfos != null && versionInfos.size() > 1){
			
			// Selection sort by timestamp, descending: each pass finds the largest remaining
			// timestamp and swaps it into slot i. Example: timestamps 5, 9, 7 become 9, 7, 5 after
			// two passes. On a tie the earlier element stays, because only a strictly greater
			// timestamp moves the index.
			int size = versionInfos.size();
			for(int i=0; i<= size-2; i++){
				int time = versionInfos.get(i).getTimestamp();
				int index = i;
				
				for(int j= i+1; j<= size-1; j++){
					
					if(versionInfos.get(j).getTimestamp() > time){
						time = versionInfos.get(j).getTimestamp();
						index = j;
					}
				}
				
				if(i != index){
					TimeMachineVersionInfo temp = versionInfos.get(i);
					versionInfos.set(i, versionInfos.get(index));
					versionInfos.set(index, temp);
				}
			}
		}
		
		return msg;
	}

	/**
	 * 【接口方法】<br>
	 * 从本地获取本地时光机版本信息
	 */
	@Override
	public TimeMachineVersionInfo getLocalTimeMachine(){
		
		// Stores the account name in the field that rollBackVersion and the restore methods later
		// use to rebuild the file name.
		accountName = AccountInfoFactory.getAccountInfo().getAccount();
		Logger.d(LOGTAG, "getLocalTimeMachine(), account=" + accountName);
		
		// The file name is the MD5 hex of the account name, so each account has its own snapshot.
		// A null digest means no file can be named, and the method returns null.
		String password = Md5Utils.md5Hex(accountName);
		if (password == null) {
			return null;
		}
		String fileName = password + ".timemachine";

		// The external copy wins when storage is mounted and the copy parses. Otherwise the
		// internal copy is tried, and that may also give null.
		if (FileUtils.isExternalStorageMounted()) {
			Logger.d(LOGTAG, "getLocalTimeMachine(),has sdcard");
			String filePathInSDCard = sdCardDir + "/" + fileName;
			TimeMachineVersionInfo versionInfo = readVersionFile(filePathInSDCard);
			if(versionInfo != null){
				return versionInfo;
			}
		}
		
		{
			// sd卡未装或者sd卡中无备份文件
			String filePathInternal = internalDir + "/" + fileName;
			TimeMachineVersionInfo versionInfo = readVersionFile(filePathInternal);
			return versionInfo;
		}
	}
	
	/**
	 * 从文件中读取版本信息
	 * 
	 * @param filePath
	 * @return
	 */
	private TimeMachineVersionInfo readVersionFile(String filePath){
		
		// Reads only the first line, which holds the whole encoded header. As side effects it sets
		// headerLength here, and through parseVersionInfo it sets fileVersion and
		// expectedContactCount. It returns null when the file is missing, is a directory, cannot
		// be opened, or fails the version check.
		TimeMachineVersionInfo versionInfo = null;
		
		File file = new File(filePath);
		if (file.exists() && !file.isDirectory()) {
			BufferedReader in = FileUtils.openReader(file);
			if (in != null) {
				try {
					String line = in.readLine();
					if(line != null) {
						// Counted in UTF-8 bytes before decoding, because the binary reader skips
						// raw file bytes. The +1 covers the line break after the header, which
						// readLine drops.
						headerLength = line.getBytes("UTF-8").length + 1;
						// The line is turned into bytes with CipherUtil.encodeToBytes and then
						// passed to decodeToString. If the bytes are null, the raw line is parsed
						// as it stands.
						byte[] decodeBytes = CipherUtil.encodeToBytes(line);
						if (decodeBytes != null) {
							line = decodeToString(decodeBytes);
						}
					}
					
					// Only I/O errors are caught here. A non-numeric ID, TIMESTAMP, count or
					// VERSION field makes parseVersionInfo throw NumberFormatException to the
					// caller.
					versionInfo = parseVersionInfo(line);
				} catch (IOException e) {
					Logger.e(LOGTAG, "parseVersionFromFile()" + e.getMessage());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Logger.e(LOGTAG, "parseVersionFromFile():"
									+ e.toString());
						}
					}
				}
			}
		}
		
		return versionInfo;
	}
	
	/**
	 * 解析版本文件中的字符串为版本信息对象
	 * @param verStr
	 * @return
	 */
	private TimeMachineVersionInfo parseVersionInfo(String verStr){
		// Splits the decoded header on newlines and trims each line, which also removes the
		// carriage return that writeVersionHeader puts before each newline. Each known prefix
		// fills one field, and lines with no known prefix are ignored.
		TimeMachineVersionInfo versionInfo = null;
		
		if (!StringUtil.isEmpty(verStr)) {
            // 分行读取
			String[] strings = verStr.split("\n");
			if (null == strings || 0 == strings.length) {
				return null;
			}
			int lineCount = strings.length;
			versionInfo = new TimeMachineVersionInfo();

			String line;

			for (int i = 0; i < lineCount && null != (line = strings[i].trim()); i++) {
				// ID
				if (line.startsWith("ID:")) {
					line = line.substring("ID:".length());
					int iid = Integer.parseInt(line);
					versionInfo.setId(iid);
				}
				// TIMESTAMP
				else if (line
						.startsWith("TIMESTAMP:")) {
					line = line
							.substring(
									"TIMESTAMP:"
											.length());
					int timeStamp = Integer.parseInt(line);
					versionInfo.setTimestamp(timeStamp);
				}
				// CONTACT_COUNT
				else if (line
						.startsWith("CONTACT_COUNT:")) {
					line = line
							.substring(
									"CONTACT_COUNT:"
											.length());
					int contactCount = Integer.parseInt(line);
					versionInfo.setContactCount(contactCount);
					// Also copied into the static field that the binary restore reads.
					expectedContactCount = contactCount;
				}
				// GROUP_COUNT
				else if (line
						.startsWith("GROUP_COUNT:")) {
					line = line
							.substring(
									"GROUP_COUNT:"
											.length());
					int groupCount = Integer.parseInt(line);
					versionInfo.setGroupCount(groupCount);
				}
				// MANUFACTOR
				else if (line
						.startsWith("MANUFACTOR:")) {
					line = line
							.substring(
									"MANUFACTOR:"
											.length());
					versionInfo.setManufactor(line);
				}
				// MODEL
				else if (line
						.startsWith("MODEL:")) {
					line = line.substring(
							"MODEL:".length());
					versionInfo.setModel(line);
				}
				// IMEI
				else if (line
						.startsWith("IMEI:")) {
					line = line.substring(
							"IMEI:".length());
					versionInfo.setImei(line);
				} // VERSION
				else if (line
						.startsWith("VERSION:")) {
					line = line
							.substring(
									"VERSION:"
											.length());
					int version = Integer.parseInt(line);
					versionInfo.setVersion(version);
					// Stored even when the check below rejects the file. A restore then takes the
					// text path, where the same check makes the restore return false.
					fileVersion = version;
					// Headers newer than version 2 are rejected: the partly filled object is
					// dropped and null is returned. Example: VERSION:3 gives null.
					if (version > 2) {
						Logger
								.d(
										LOGTAG,
										"file version is " + version
												+ ",the latest version is"
												+ 2);
						versionInfo = null;
						break;
					}
				}

			}
		}
		return versionInfo;
	}

	/**
	 * 从云端获取时光机信息，不会更新UI <br>
	 */
	private PMessage fetchNetTimeMachines(){
		
		// Sends the version-list request and sets msgId. It is 602 when the HTTP status is not 200
		// or no body came back, 601 when the reply cannot be decoded or has no resp entry, and
		// otherwise the server's resultCode. obj1 holds the converted list only when resultCode is
		// 0.
		PMessage pMsg = new PMessage();
		
		IAccountInfo info = AccountInfoFactory.getAccountInfo();
		byte[]  requestData = packGetVersionRequest(new AccountInfo(info.getAccountType(), info.getAccount(), 
				info.getLoginKey(), PreferenceStore.getInstance().getClientVersion(), PlatformInfo.getClientId()));
		PerfTracker.endAndReset("get_timemachine_list");
		byte[] result = null;
		AtomicInteger intRetSend = new AtomicInteger();
		// Blocks the calling thread; intRetSend receives the HTTP status.
		result = NetworkUtil.sendRequest(requestData, PreferenceStore.getSyncUrl(), intRetSend);
		if (intRetSend.get() != 200 || result == null) { // send error
			Logger.d(LOGTAG, "getNetTimeMachines recv err");
			pMsg.msgId = 602;
		} else {
			UniPacket jceInputStream = PacketCodec.decode(result);
			if (null == jceInputStream) {
				Logger.e(LOGTAG, "getNetTimeMachine getUniPacketFromDataBytes Error");
				pMsg.msgId = 601;
				return pMsg;
			}
			VersionInfoResponse verInfoResp = jceInputStream
					.getByClass("resp", new VersionInfoResponse());
			if (null == verInfoResp) {
				pMsg.msgId = 601;
				return pMsg;
			}
			PerfTracker.endAndReset("get_timemachine_list");
			pMsg.msgId = verInfoResp.resultCode;
			if(verInfoResp.resultCode != 0){
				pMsg.obj1 = null;
			}else{
				pMsg.obj1 = convertToVersionInfos(verInfoResp.versionList);
			}
		}
		return pMsg;
	}
	
	/**
	 * Copies the server session fields one to one: size to contact count, count to group count,
	 * type to ID, extra to IMEI, name to manufacturer, key to model, channel to timestamp and
	 * level to type. A null or empty input gives null, which getTimeMachines treats as no server
	 * versions.
	 */
	private List<TimeMachineVersionInfo> convertToVersionInfos(ArrayList<SessionInfo> sessionInfos){
		
		List<TimeMachineVersionInfo> infos = null;
		
		if(sessionInfos != null && sessionInfos.size() != 0){
			infos = new ArrayList<TimeMachineVersionInfo>();
			int size = sessionInfos.size();
			for(int i=0; i< size; i++){
				
				TimeMachineVersionInfo temp = new TimeMachineVersionInfo();
				temp.setContactCount(sessionInfos.get(i).size);
				temp.setGroupCount(sessionInfos.get(i).count);
				temp.setId(sessionInfos.get(i).type);
				temp.setImei(sessionInfos.get(i).extra);
				temp.setManufactor(sessionInfos.get(i).name);
				temp.setModel(sessionInfos.get(i).key);
				temp.setTimestamp(sessionInfos.get(i).channel);
				temp.setType(sessionInfos.get(i).level);
				
				infos.add(temp);
			}
		}
		
		return infos;
	}

	/**
	 * 打包获取历史时光机的请求
	 * 
	 * @param accountInfo
	 * @return
	 */
	private byte[] packGetVersionRequest(AccountInfo accountInfo){
		// Puts the request under the key req in a UTF-8 packet with request ID 1 and function
		// GetVersionInfo. The packet bytes then go through Base64Util.encode to form the HTTP
		// body.
		VersionInfoRequest versionInfoRequest = new VersionInfoRequest(
				accountInfo);
		UniPacket os = new UniPacket(true);
		((UniAttribute) os).setEncodeName("UTF-8");
		os.setRequestId(1);
		os.setServantName("norvano");
		os.setFuncName("GetVersionInfo");
		os.put("req", versionInfoRequest);
		return Base64Util.encode(os.encode());
	}

	/**
	 * 【接口方法】<br>
	 * 回滚版本timeMachineVersionID<br>
	 * 若timeMachineVersionID为-1000或-999，则回滚到本地时光机版本<br>
	 * 若否则回滚到历史时光机timeMachineVersionID<br>
	 */
	@Override
	public void rollBackVersion(int timeMachineVersionID, int smsSyncOption, int contactMatchType,
			int imgSrc) {
		// IDs -1000 and -999 select the local file (the internal or the external copy). Any other
		// ID is sent to the server as the version to restore. Failures before the sync starts are
		// reported to the observer directly from here or from the helper methods.
		Logger.d(LOGTAG,
				"rollBackVersion,timeMachineVersionID=" + timeMachineVersionID);

		// Cleared first so that progress from a server rollback's sync is passed on unscaled; only
		// startRollbackSync sets this flag.
		rollingBack = false;
		
		if (null != observer) {
			observer.onRollBackVersionBegin();
		}
		
		// Falls back to the current account when no earlier call set the name, because the restore
		// methods build the file name from it.
		if(accountName == null){
			accountName = AccountInfoFactory.getAccountInfo().getAccount();
		}
		
		TimeMachineReturnValue result = TimeMachineReturnValue.ROLLBACK_TM_FAIL;
		// 回滚到本地时光机
		if (timeMachineVersionID == -1000
				|| timeMachineVersionID == -999) {
			PerfStatsDelegate.recordCount(30142);
			PerfStatsDelegate.recordQuad(30049, 0, 0, 0);
			// The local restore reports 0 to 50 percent. The 50 sent here marks the end of that
			// stage, before the sync fills the rest.
			result = rollBack2LocalTimeMachineVersion(timeMachineVersionID);
			if (null != observer) {
				observer.onRollBackProgressChanged(50);
			}
			if (result == TimeMachineReturnValue.ROLLBACK_SUCCESS) {	
				PerfStatsDelegate.recordSpan(30049, 1, 0, 4);
				startRollbackSync(smsSyncOption, contactMatchType,
						imgSrc);
			} else {
				// Recorded failure code is 43000 plus the result's integer value.
				PerfStatsDelegate
						.recordSpan(
								30049,
								0,
								43000
										+ result.toInt(), 4);
				// 回调,还原失败
				if (null != observer) {
					observer.onRollBackVersionFinish(result, null, 0);
				}
			}
		} else {
			PerfStatsDelegate.recordQuad(30048, 0, 0, 0);
			SyncFlowCollector.getInstance().onSyncBegin();
			// 回滚到历史时光机
			dispatchRollBack(timeMachineVersionID, smsSyncOption,
					contactMatchType, imgSrc);
		}
	}
	
	/**
	 * 本地还原成功,开始同步
	 * 
	 * @param smsSyncOption
	 * @param contactMatchType
	 * @param imgSrc
	 */
	private void startRollbackSync(int smsSyncOption, int contactMatchType, int imgSrc){
		// 初始化同步相关数据
		ISyncProcessor contactSyncProcessor = SyncProcessorFactory
				.getSyncProcessor(context, this,
						2);
		// Runs after contacts are restored from the local file. It checks the login, sets
		// rollingBack so that onSyncStateChanged maps sync progress into 50 to 100, then queues
		// one full-sync contact task and starts the sync with this object as its observer.
		IAccountInfo ai = AccountInfoFactory.getAccountInfo();
		// When an observer is set, a logged-out account ends the rollback as ROLLBACK_TM_FAIL
		// before rollingBack is set.
		if (false == ai.isLogined() && null != observer) {
			observer.onRollBackVersionFinish(
					TimeMachineReturnValue.ROLLBACK_TM_FAIL, null, 0);
			return;
		}

		rollingBack = true;
		
		int phoneContactCount = RecordNumProcessor.getContactNum();
		contactSyncProcessor.initSyncSettings(ai.getAccountType(), ai
				.getAccount(), ai.getLoginKey(),
				DynamicKey.getCipherBytes(),
				smsSyncOption, contactMatchType, imgSrc, phoneContactCount);
		SyncTask task = new SyncTask();
		ContactCategory cate = new ContactCategory();
		cate.setFullSync(true);
		cate.setSyncKey(PreferenceStore.getSyncVersion());
		task.setCategory(cate);
		task.setPageIndex(1);
		task.setPageSize(215);
		contactSyncProcessor.addSyncTask(task);
		
		// Marks the shared sync session as a snapshot rollback before syncData starts it.
		SyncSession.getInstance().setSyncType(SyncSession.SyncType.TIME_MACHINE);
		
		contactSyncProcessor.syncData();
	}

	/**
	 * 还原指定网络版本，成功则开始同步，若失败则回调observer
	 * 
	 * @param timeMachineVersionID
	 */
	private void dispatchRollBack(int timeMachineVersionID, int smsSyncOption, int contactMatchType,
			int imgSrc) {
		// 回滚到网络版本
		int errCode = netContactRollback(timeMachineVersionID);
		
		// The server request and the handling of its result run one after the other on the
		// caller's thread.
		handleNetRollbackResult(errCode, smsSyncOption, contactMatchType, imgSrc);
	}
	
	/**
	 * 
	 * @param errCode Result of rollback
	 */
	private void handleNetRollbackResult(final int errCode, final int smsSyncOption,
			final int contactMatchType, final int imgSrc) {
		// Code 0 starts the follow-up sync. Any other code (601, 602 or a server code) is recorded
		// as 42000 plus the code, so 602 gives 42602, and is reported to the observer as
		// ROLLBACK_NET_FAIL with the code attached.
		switch (errCode) {
		// 还原成功，开始同步
		case 0:
			Logger.d(LOGTAG, "init RESULT_SUCC ^_^");
			// 同步协议通，开始同步
			startLocalRollbackSync(smsSyncOption, contactMatchType,
					imgSrc);
			break;
		// 还原失败
		default:
			PerfStatsDelegate.recordSpan(30048, 0,
					42000 + errCode, 4);
			SyncFlowCollector.getInstance().onSyncFail(0, errCode);
			// 回调
			if (null != observer) {
				observer.onRollBackVersionFinish(
						TimeMachineReturnValue.ROLLBACK_NET_FAIL, null,
						errCode);
			}
			break;
		}
	}
	
	
	
	/**
	 * 网络还原协议通过，开始同步
	 * 
	 * @param smsSyncOption
	 * @param contactMatchType
	 * @param imgSrc
	 */
	private void startLocalRollbackSync(int smsSyncOption, int contactMatchType, int imgSrc){
		// 初始化同步相关数据
		ISyncProcessor contactSyncProcessor = SyncProcessorFactory
				.getSyncProcessor(context, this,
						2);
		// Same steps as startRollbackSync, used after a server-side rollback. rollingBack stays
		// false here, so sync progress reaches the observer unscaled, and the task uses a
		// different page size.
		IAccountInfo ai = AccountInfoFactory.getAccountInfo();
		if (false == ai.isLogined() && null != observer) {
			observer.onRollBackVersionFinish(
					TimeMachineReturnValue.ROLLBACK_TM_FAIL, null, 0);
			return;
		}

		int phoneContactCount = RecordNumProcessor.getContactNum();
		contactSyncProcessor.initSyncSettings(ai.getAccountType(), ai
				.getAccount(), ai.getLoginKey(),
				DynamicKey.getCipherBytes(),
				smsSyncOption, contactMatchType, imgSrc, phoneContactCount);
		SyncTask task = new SyncTask();
		ContactCategory cate = new ContactCategory();
		cate.setFullSync(true);
		cate.setSyncKey(PreferenceStore.getSyncVersion());
		task.setCategory(cate);
		task.setPageIndex(1);
		task.setPageSize(-213);
		contactSyncProcessor.addSyncTask(task);
		
		SyncSession.getInstance().setSyncType(SyncSession.SyncType.TIME_MACHINE);
		
		contactSyncProcessor.syncData();
	}

	/**
	 * 还原到网络版本timeMachineVersionID
	 * 
	 * @param timeMachineVersionID
	 * @return
	 */
	private int netContactRollback(int timeMachineVersionID) {
		// Returns 601 when the request cannot be built and 602 on a non-200 status. Otherwise it
		// returns the code from handleNetRollbackResp, where 0 means the server rolled back.
		int errorCode = 601;
		byte[] requestData = null;
		try {
			requestData = buildRollbackRequest(timeMachineVersionID);
		} catch (Exception e) {
			Logger.d(LOGTAG,
					"netContactRollback constructInitRequestData "
							+ e.toString());
			return errorCode;
		}

		if (null == requestData) {
			Logger.d(LOGTAG, "netContactRollback requestData = null");
			return errorCode;
		}
		
		AtomicInteger tryErr = new AtomicInteger();

		// 上传
		byte[] result;
		Logger.d(LOGTAG, "netContactRollback sendHttpData begin");
		result = NetworkUtil.sendRequest(requestData, PreferenceStore
				.getSyncUrl(), tryErr);
		if (tryErr.get() != 200) {
			Logger.d(LOGTAG,
					"netContactRollback sendHttpData retHttp not 200");
			return 602;
		} else {
			return handleNetRollbackResp(result, tryErr.get());
		}
	}
	
	/**
	 * 返回error code
	 * 
	 * @param resp
	 * @param retCode
	 * @return
	 */
	private int handleNetRollbackResp(byte[] resp, final int retCode) {
		// Decodes the reply into a RollbackResponse. A decoding failure gives 601; otherwise the
		// server's resultCode is returned. retCode is not consulted.
		Logger.d(LOGTAG,
				"handleNetContactRollbackResp begin");
		RollbackResponse rollBackResp = null;
		rollBackResp = (RollbackResponse) PacketCodec.decodeResponse(resp,
				new RollbackResponse());
		if (null == rollBackResp) {
			return 601;
		}
		return rollBackResp.resultCode;
	}
	
	/**
	 * 构造回滚请求的数据流
	 * 
	 * @param time
	 */
	private byte[] buildRollbackRequest(final int time) {
		// Account data here comes from AccountObjectFactory, and the time argument is stored as
		// the request's versionId. The packet uses the same framing as packGetVersionRequest, with
		// the function rollbackVersion.
		RollbackRequest rollbackRequest = new RollbackRequest();
		AccInfoObject accInfoObj = AccountObjectFactory.create();
		AccountInfo accountInfo = new AccountInfo(accInfoObj.getAccType(),
				accInfoObj.getLoginedAccount(), accInfoObj.getLoginKey(),
				accInfoObj.getLcString(), PlatformInfo
						.getClientId());

		rollbackRequest.accountInfo = accountInfo;
		rollbackRequest.deviceInfo = buildClientInfo();
		rollbackRequest.versionId = time;

		UniPacket os = new UniPacket(true);
		((UniAttribute) os).setEncodeName("UTF-8");
		os.setRequestId(1);
		os.setServantName("norvano");
		os.setFuncName("rollbackVersion");
		os.put("req", rollbackRequest);
		return Base64Util.encode(os.encode());
	}

	/**
	 * 构造client注册信息
	 * 
	 * @return
	 */
	private ClientInfo buildClientInfo() {
		// Describes this device to the server: model, OS version, manufacturer, IMEI and MAC
		// address, all read fresh on each call.
		ClientInfo client = new ClientInfo();
		client.model = PlatformInfo.getModel();
		client.osVersion = PlatformInfo.getOsVersion();
		client.brand = BuildInfo.getManufacturer();
		client.imei = ImeiUtil.getImei();
		client.mac = PlatformInfo.getMacAddress();
		return client;
	}

	/**
	 * 恢复到本地版本
	 * 
	 * @param timeMachineVersionID
	 * @return
	 */
	@Override
	public TimeMachineReturnValue rollBack2LocalTimeMachineVersion(int timeMachineVersionID) {

		// Checks that the chosen file exists, re-reads its header, then chooses the restore method
		// by fileVersion. Both restore methods wipe all phone contacts and groups before reading
		// any record.
		if(!localTimeMachineExists(timeMachineVersionID)){
			return TimeMachineReturnValue.ROLLBACK_TM_FAIL;
		}
		
		boolean retVal;
		// The return value is ignored. The call is made for its side effects: it refreshes
		// headerLength, fileVersion and expectedContactCount for this file.
		readVersionFile((timeMachineVersionID == -999 ? sdCardDir : internalDir)
				+ "/" + Md5Utils.md5Hex(accountName) + ".timemachine");
		if(fileVersion == 2){
			retVal = restoreContactsFromBinaryFile(timeMachineVersionID);
		}else{
			retVal = restoreContactsFromLocalFile(timeMachineVersionID);
		}
		
		if (retVal == true) {
			return TimeMachineReturnValue.ROLLBACK_SUCCESS;
		} else {
			return TimeMachineReturnValue.ROLLBACK_TM_FAIL;
		}
	}
	
	/**
	 * Text format: each line is decoded on its own. A decoded line starting with ID: is the
	 * header, and a line starting with BEGIN:VCARD and ending with END:VCARD is one contact; lines
	 * that cannot be decoded are skipped. Returns false when the digest is null, the clear fails,
	 * the file cannot be opened, the header is rejected, or an I/O error occurs.
	 */
	private boolean restoreContactsFromLocalFile(int timeMachineVersionID){

		// 构造文件名
		String password = Md5Utils.md5Hex(accountName);
		if (password == null) {
			return false;
		}
		
		String fileName = password + ".timemachine";

		// 构造路径
		String filePath = null;
		if (timeMachineVersionID == -999) {
			filePath = sdCardDir + "/" + fileName;
		} else {
			filePath = internalDir + "/" + fileName;
		}

		// 清空通讯录内容
		if (this.clearLocalContacts() == IDao.ENUM_IDaoReturnValue.ACTION_FAILED) {
			return false;
		}
		
		// Contacts and groups were already wiped above, so a false result from here on comes after
		// the address book was emptied.
		BufferedReader in = FileUtils.openReader(new File(filePath));
		if (in == null) {
			Logger.e(
					LOGTAG,
					"restoreContactsFromLocalTimeMachine() in == null");
			return false;
		}
		
		EntityConverter converter = EntityConverter.create(1);
		List<SyncItem> vcards2Insert = new ArrayList<SyncItem>();
		int maxVcardLen2Insert = 1000000;
		int maxVcardInNum = 100;
		int curVcardLen = 0;
		int contactSize = 0;
		int contactCount = 0;
		try {
			for (String currentline; (currentline = in.readLine()) != null;) {
				byte[] decodeBytes = CipherUtil.encodeToBytes(currentline);
				if (null == decodeBytes) {
					continue;
				}
				currentline = decodeToString(decodeBytes);
				
				if (currentline == null) {
					continue;
				}
				currentline = currentline.trim();
				
				if (currentline.startsWith("ID:")) {
					// parse Version Info
					TimeMachineVersionInfo versionInfo = parseVersionInfo(currentline);
					if (versionInfo == null) {
						return false;
					}

					contactCount = versionInfo.getContactCount();

					// A header with a contact count of zero or less ends reading. The empty batch
					// is still flushed and true is returned.
					if (contactCount <= 0) {
						break;
					}
					continue;
				}

				if (currentline.startsWith("BEGIN:VCARD")
						&& currentline.endsWith("END:VCARD")) {
					// 解析为vcard
					contactSize++;
					
					if(observer != null){
						// Progress covers 0 to 50 percent. Example: with 200 contacts, the 100th
						// gives 100 * 50 / 200 = 25.
						observer.onRollBackProgressChanged(contactSize * 50 / contactCount);
					}
					
					SyncItem vCard = null;
					try {
						vCard = converter
								.parse(currentline.getBytes("UTF-8"));
					} catch (Exception e) {
						Logger
								.e(
										LOGTAG,
										"restoreContactsFromLocalTimeMachine(),parse vcard"
												+ e.getMessage());
						continue;
					}

					// A batch is flushed before adding when the new line would push the total past
					// 1,000,000 characters, or when the list already holds more than 100 items. A
					// batch therefore reaches at most 101 contacts.
					if (curVcardLen + currentline.length() > maxVcardLen2Insert
							|| vcards2Insert.size() > maxVcardInNum) {
						// add vcards to dao
						addContactsToDao(vcards2Insert);
						vcards2Insert.clear();
						curVcardLen = 0;
					}

					// Contacts rejected by the filter are not inserted, but their length still
					// counts toward the batch limit.
					if (vCard != null) {
						// 过滤无效联系人
						if (!ContactAccountFilter.isContactInFilter(vCard)) {
							vcards2Insert.add(vCard);
						}
						curVcardLen += currentline.length();
					}
				}
			}

			// add vcards to dao
			addContactsToDao(vcards2Insert);
			vcards2Insert.clear();
			return true;

		} catch (IOException e) {
			Logger.e(
					LOGTAG,
					"restoreContactsFromLocalTimeMachine()"
							+ e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.e(LOGTAG,
							"restoreContactsFromLocalTimeMachine():"
									+ e.toString());
				}
			}
		}
		return false;
	}
	
	/**
	 * Binary format (version 2): skips headerLength bytes of header, then repeatedly reads a
	 * 4-byte length and that many bytes of encoded vCard. It relies on readVersionFile having just
	 * read the same file. Batching, filtering and progress follow the text restore.
	 */
	private boolean restoreContactsFromBinaryFile(int timeMachineVersionID) {
		// 构造文件名
		String password = Md5Utils.md5Hex(accountName);
		if (password == null) {
			return false;
		}

		String fileName = password + ".timemachine";
		
		// 构造路径
		String filePath = null;
		if (timeMachineVersionID == -999) {
			filePath = sdCardDir + "/" + fileName;
		} else {
			filePath = internalDir + "/" + fileName;
		}

		// 清空通讯录内容
		if (this.clearLocalContacts() == IDao.ENUM_IDaoReturnValue.ACTION_FAILED) {
			return false;
		}
		
		FileInputStream fis = null;
		
		byte[] size = new byte[4];
		EntityConverter converter = EntityConverter.create(1);
		List<SyncItem> vcards2Insert = new ArrayList<SyncItem>();
		int maxVcardLen2Insert = 1000000;
		int maxVcardInNum = 100;
		int curVcardLen = 0;
		int contactSize = 0;
		
		try {
			fis = new FileInputStream(filePath);
			// Skips the header. headerLength must come from this same file, or every record is
			// read out of step.
			byte[] versionInfo = new byte[headerLength];
			if (fis.read(versionInfo) == -1) {
				return false;
			}
			
			if(fis.read(size) == -1){
				return false;
			}
			byte[] vcard = newRecordBuffer(fis, size);
			
			// The loop ends when a length field is missing, the length is out of range, or the
			// stream is used up. A record that will not decode is skipped by reading the next
			// length.
			while (vcard != null && fis.read(vcard) != -1) {
				// 解析为vcard
				String vcardStr = decodeToString(vcard);
				if (vcardStr == null) {
					if (fis.read(size) != -1) {
						vcard = newRecordBuffer(fis, size);
						if (vcard == null) {
							break;
						}
						continue;
					} else {
						break;
					}
				}
				
				// A header count of 0 stops the restore, and this also keeps the progress division
				// below from dividing by zero.
				if (expectedContactCount == 0) {
					break;
				}
				
				//过滤掉联系人分组
				if (vcardStr.startsWith("BEGIN:VCARD")
						&& vcardStr.endsWith("END:VCARD\r\n")) {
					// Only records that start with BEGIN:VCARD and end with END:VCARD followed by
					// CRLF are counted and restored; other records are skipped.
					contactSize++;
					
					if(observer != null){
						// Example: with 40 expected contacts, the 10th gives 10 * 50 / 40 = 12.
						observer.onRollBackProgressChanged(contactSize * 50 / expectedContactCount);
					}
					
					SyncItem vCard = null;
					try {
						vCard = converter
								.parse(vcardStr.getBytes("UTF-8"));
					} catch (Exception e) {
						Logger
								.e(
										LOGTAG,
										"restoreContactsFromLocalTimeMachine(),parse vcard"
												+ e.getMessage());
						
						// A record the converter rejects is skipped the same way as one that does
						// not decode.
						if (fis.read(size) != -1) {
							vcard = newRecordBuffer(fis, size);
							if (vcard == null) {
								break;
							}
							continue;
						} else {
							break;
						}
					}

					if (curVcardLen + vcardStr.length() > maxVcardLen2Insert
							|| vcards2Insert.size() > maxVcardInNum) {
						// add vcards to dao
						addContactsToDao(vcards2Insert);
						vcards2Insert.clear();
						curVcardLen = 0;
					}

					if (vCard != null) {
						// 过滤无效联系人
						if (!ContactAccountFilter.isContactInFilter(vCard)) {
							vcards2Insert.add(vCard);
						}
						curVcardLen += vcardStr.length();
					}
				}
				
				if (fis.read(size) != -1) {
					vcard = newRecordBuffer(fis, size);
					if (vcard == null) {
						break;
					}
				} else {
					break;
				}
			}
			
			// add vcards to dao
			addContactsToDao(vcards2Insert);
			vcards2Insert.clear();
			
			return true;
		} catch(FileNotFoundException e1){
			e1.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Turns the 4-byte length into a buffer for the next record, checking it against the bytes
	 * left in the file. Example: with 50 bytes left, a length of 80 or -1 gives null and the
	 * caller stops. A length of 0 gives an empty buffer.
	 */
	private static byte[] newRecordBuffer(FileInputStream fis, byte[] size) throws IOException {
		int length = StringUtil.bytesToInt(size);
		long remaining = fis.getChannel().size() - fis.getChannel().position();
		if (length < 0 || length > remaining) {
			return null;
		}
		return new byte[length];
	}
	
	/**
	 * Inserts one batch through the contact DAO. The result list and the per-item array are made
	 * fresh for each call. A null or empty list is ignored.
	 */
	private void addContactsToDao(List<SyncItem> list){
		if(list != null && list.size() != 0){
			IDao dao = DaoFactory.getDaoByType(1, ContextHolder.context);
			dao.add(list, new ArrayList<DataSyncResult>(), new int[list.size()]);
		}
	}
	

	/**
	 * 还原前，清空通讯录内容
	 * 
	 * @return
	 */
	private IDao.ENUM_IDaoReturnValue clearLocalContacts() {
		// Wipes every contact and then every group. Only the contact outcome is returned, so a
		// failure to clear groups does not stop the restore.
		SYSContactDao contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
		IDao.ENUM_IDaoReturnValue retVal = contactDao.clearAllContacts();
		SYSContactGroupDao contactGroupDao = SYSContactGroupDao.getInstance(context);
		contactGroupDao.clearAllGroups();
		return retVal;
	}

	/**
	 * 本地时光机文件是否存在
	 * 
	 * @param timeMachineVersionID
	 * @return
	 */
	private boolean localTimeMachineExists(int timeMachineVersionID) {
		// ID -999 checks the external copy and needs mounted storage; any other ID checks the
		// internal copy. A null digest gives false.
		boolean retVal = false;
		String password = Md5Utils.md5Hex(accountName);
		if (password != null) {
			String fileName = password + ".timemachine";
			String filePath = null;
			if (timeMachineVersionID == -999) { // sd卡还原
				if (FileUtils.isExternalStorageMounted()) {
					filePath = sdCardDir + "/" + fileName;
					File file = new File(filePath);
					if (file.exists() && file.isFile()) {
						retVal = true;
					}
				}
			} else { // 私人目录还原
				filePath = internalDir + "/" + fileName;
				File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * 【接口方法】<br>
	 * 删除本地生成的时光机文件
	 */
	@Override
	public void deleteLocalTimeMachine() {
		
		// Removes both folders, and with them the snapshot of every account, not only the current
		// one.
		if (FileUtils.isExternalStorageMounted()) {
			FileUtils.deleteRecursively(sdCardDir);
		}
		
		FileUtils.deleteRecursively(internalDir);
	}

	/**
	 * 【接口方法】<br>
	 * 本地生成时光机
	 */
	@Override
	public TimeMachineReturnValue generateLocalTimeMachine() {
		// Refreshes accountName, refuses when logged out, deletes old snapshots, then writes a new
		// one. A write result of 1 means written and -1 means no contacts; anything else is
		// reported as failure.
		Logger.d(LOGTAG, "generateLocalTimeMachine(), enter");
		
		IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
		TimeMachineReturnValue result = TimeMachineReturnValue.GENERATE_LOCAL_TM_FAIL;
		accountName = accountInfo.getAccount();
		Logger.d(LOGTAG, "generateLocalTimeMachine(), account=" + accountName);
		
		if (!accountInfo.isLogined()) {
			Logger.d(LOGTAG, "generateLocalTimeMachine(), not login");
			return TimeMachineReturnValue.GENERATE_LOCAL_TM_NOT_LOGIN;
		}
		
		// delete old file
		deleteLocalTimeMachine();

		// write new file
		int writeResult = 2;
		// Old files were deleted first because the header and the records are both appended. If
		// the write throws, writeResult keeps its initial 2 and the call reports failure.
		try {
			writeResult = writeLocalTimeMachine();
		} catch (Exception e) {
			Logger.e(LOGTAG, e.toString());
		}

		Logger.d(LOGTAG, "generateLocalTimeMachine(), result="
				+ writeResult);

		if (writeResult == 1) // ok
		{
			result = TimeMachineReturnValue.GENERATE_LOCAL_TM_SUCCESS;
		} else if (writeResult == -1) {
			result = TimeMachineReturnValue.GENERATE_LOCAL_TM_CONTACT_IS_EMPTY;
		} else {
			result = TimeMachineReturnValue.GENERATE_LOCAL_TM_FAIL;
		}
		
		return result;
	}

	/**
	 * With external storage mounted, a first attempt is made and any result other than 2 is
	 * returned at once. Otherwise, or after a 2, writeTimeMachineFile is called for internalDir.
	 * Missing folders are created, and the result of mkdirs is not checked.
	 */
	private int writeLocalTimeMachine() {
		// has sd card

		int result = -2;
		if (FileUtils.isExternalStorageMounted()) {
			Logger.d(LOGTAG, "generateLocalTimeMachineFile(),has sd card");

			String filePath = internalDir;
			File localTimeMachineDir = new File(filePath);
			if (!(localTimeMachineDir.exists() && localTimeMachineDir
					.isDirectory())) {
				localTimeMachineDir.mkdirs();
			}

			result = writeTimeMachineFile(filePath,
					-1000);
			if (result != 2) {
				Logger
						.d(LOGTAG,
								"WriteTimeMachineIntoFile(dir, contactFileInSDCard) succ");
				return result;
			}
		}

		// 内部存储
		String filePath = internalDir;
		File localTimeMachineDir = new File(filePath);
		if (!(localTimeMachineDir.exists() && localTimeMachineDir.isDirectory())) {
			localTimeMachineDir.mkdirs();
		}

		result = writeTimeMachineFile(filePath, -1000);
		return result;
	}

	/**
	 * Returns 2 when no digest or DAO is available or the header is not written, -1 when the phone
	 * has no contacts, and 1 once the header and records are written. TM_ID becomes the header's
	 * ID field. Errors while writing records come out as RuntimeException.
	 */
	private int writeTimeMachineFile(String dir, int TM_ID) {
		int result = 2;
		// 构造文件名
		String password = Md5Utils.md5Hex(accountName);
		if (password == null) {
			return result;
		}

		String fileName = password + ".timemachine";
		String filePath = dir + "/" + fileName; // 拼写此版本文件路径

		// 写通讯录文件
		IDao dao = DaoFactory.getDaoByType(1, ContextHolder.context);
		if (dao != null) {
			List<String> allIDs = dao.getAllEntityId(null, true);
			if (allIDs == null || allIDs.size() == 0) {
				Logger.d(LOGTAG,
						"WriteTimeMachineIntoFile(),allIDs.size()=0");
				return -1;
			}
			int contactCount = allIDs.size();
			Logger.d(LOGTAG,
					"WriteTimeMachineIntoFile(),contactCount="
							+ contactCount);
			// The header's contact count is the number of listed IDs, taken before any record is
			// fetched.
			if (writeVersionHeader(contactCount, filePath, TM_ID)) { // 写入版本头
				writeContactInfoIntoFile(allIDs, filePath);
				result = 1;
			}
		}
		
		return result;
	}
	
	/**
	 * 分批写入给定的联系人ID对应的联系人信息 <br>
	 * 
	 * @param contactIDs
	 * @param contactFilePath
	 */
	private void writeContactInfoIntoFile(List<String> contactIDs,
			String contactFilePath) {
		// Splits the IDs into pages of 250. Example: 600 IDs give 600 / 250 = 2 pages plus 1 for
		// the remainder, so 3 pages of 250, 250 and 100.
		if (contactIDs == null || contactIDs.size() == 0) {
			return;
		}			
		Logger.d(LOGTAG,
				"writeContactInfoIntoFile begin");
		
		int allIDsCount = contactIDs.size();
		// 总批数
		int pageAmount = allIDsCount / 250 + (allIDsCount % 250 == 0 ? 0 : 1);
		List<String> IDs2Transport = null;
		SYSContactDao contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, context);
		// 已转化的id数目
		AtomicInteger transportedIDCount = new AtomicInteger(0);
		for (int index = 1; index <= pageAmount; index++) {
			int listSize = index != pageAmount ? 250
					: (allIDsCount % 250 == 0 ? 250 : allIDsCount % 250);
			IDs2Transport = contactIDs.subList((index - 1) * 250, (index - 1)
					* 250 + listSize);

			if (IDs2Transport != null && IDs2Transport.size() != 0) {
				transportedIDCount.set(0);
				// getEntitiesByIds sets transportedIDCount to how many IDs of the page it handled.
				// When that is fewer than the page, the handled IDs are cut off the front and the
				// rest are fetched again. Example: a page of 250 where 180 are handled leaves 70
				// for the next pass. An empty result ends the page.
				do {
					if (transportedIDCount.intValue() != 0) {
						IDs2Transport = IDs2Transport.subList(transportedIDCount.intValue(),
								IDs2Transport.size());
						transportedIDCount.set(0);
					}
			
					LinkedList<SyncItem> vcards = contactDao
							.getEntitiesByIds(IDs2Transport, SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS,
									transportedIDCount);
					
					if (vcards == null || vcards.size() == 0) {
						break;
					}
					// 产生VCard写入文件
					writeVCardsToFile(contactFilePath, vcards);
				} while (IDs2Transport.size() != transportedIDCount.intValue());
			}
		}
	}
	
	/**
	 * 给定Contact集合，生成vcard，写入文件contactFilePath
	 * 注意：写入出错时不再写入剩余的vCard
	 * 
	 * @param contactFilePath
	 * @param einList
	 */
	private final void writeVCardsToFile(String contactFilePath,
			LinkedList<SyncItem> einList) {

		// Appends each contact as a 4-byte length from StringUtil.intToBytes followed by the
		// Base64 bytes of its vCard, the layout that restoreContactsFromBinaryFile reads back.
		// Items are polled, so the list passed in is empty afterwards. Empty encodings are
		// skipped.
		if (einList == null || einList.size() == 0) {
			return;
		}
		
		EntityConverter converter = EntityConverter.create(1);
		int numPerServerDownload = einList.size();
		Logger.d(LOGTAG,
				"generateVCardAndWrite2File(),contacts="
						+ numPerServerDownload);
	
		FileOutputStream fos = null;
		try {
			File contactFile = new File(contactFilePath);
			fos = new FileOutputStream(contactFile, true);
			for (int ii = 0; ii < numPerServerDownload; ++ii) {
				// 写入每一条vCard
				byte[] vCardBuffer = encodeBytes(converter.toBytes(einList.poll()));
				
				if (vCardBuffer == null || vCardBuffer.length == 0) {
					continue;
				}
				
				byte[] size = StringUtil.intToBytes(vCardBuffer.length);
				fos.write(size);
				fos.write(vCardBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 向contactFilePath写入版本头
	 * 
	 * @param contactCount
	 * @param contactFilePath
	 * @return
	 */
	private boolean writeVersionHeader(int contactCount, String contactFilePath, int TM_ID) {
		// Builds the header and encodes its UTF-8 bytes with encodeBytes. CipherUtil.decodeString
		// turns the result into a string, which is appended as one line. Returns false when UTF-8
		// encoding fails or the string is blank.
		boolean written = false;
		// Seconds since the epoch, cast to int to match the int timestamps that parseVersionInfo
		// reads back.
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		
		SYSContactGroupDao contactGroupDao = SYSContactGroupDao.getInstance(context);
		int count = contactGroupDao.getGroupCount();
	
		String manufactor = BuildInfo.getManufacturer();
		String model = PlatformInfo.getModel();
		String imei = ImeiUtil.getImei();
	
		StringBuilder buf = new StringBuilder(160);
		// Keys and their order match the prefixes parseVersionInfo checks. VERSION is fixed at 2,
		// so a restore of this file takes the binary path.
		buf.append("ID:").append(TM_ID).append("\r\n")
				.append("TIMESTAMP:").append(
						timestamp).append("\r\n")
				.append("CONTACT_COUNT:")
				.append(contactCount).append("\r\n").append(
						"GROUP_COUNT:")
				.append(count).append("\r\n").append(
						"MANUFACTOR:")
				.append(manufactor).append("\r\n").append(
						"MODEL:").append(model)
				.append("\r\n").append("IMEI:")
				.append(imei).append("\r\n").append(
						"VERSION:").append(
						2).append("\r\n");
	
		byte[] byteBuffer = null;
		try {
			byteBuffer = buf.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return written;
		}
	
		byte[] trafficEncode = encodeBytes(byteBuffer);
		if (trafficEncode != null) {
			String trafficString = CipherUtil.decodeString(trafficEncode);
	
			if (!StringUtil.isBlank(trafficString)) {
				written = FileUtils.appendLine(contactFilePath, trafficString);
			}
		}
	
		return written;
	}

	/**
	 * 将输入的二进制数据编码
	 * 
	 * @param buffer
	 * @return
	 */
	public static final byte[] encodeBytes(byte[] buffer) {
		// Used for the header and for every vCard record before they are written.
		return Base64Util.encode(buffer);
	}

	/**
	 * 将输入的二进制数据解码成字符串
	 * 
	 * @param buffer
	 * @return
	 */
	public static final String decodeToString(byte[] buffer) {
		// Used when reading header lines and records. Callers treat a null result as unreadable
		// input and skip it.
		return Base64Util.decode(buffer);
	}
	
	/*******************************************************************************************
	 *************************************** paccesslayer接口 ***********************************
	 *******************************************************************************************/

	@Override
	public void onSyncStateChanged(PMessage msg) {
		// Handles three sync messages: 8195 carries a percentage in arg1, 8210 carries photo
		// progress in arg1 to arg3, and 8216 marks the end of the sync, with a list of
		// DataSyncResult in obj1. Other IDs are ignored.
		switch (msg.msgId) {
		case 8195: {
			int percent = msg.arg1;
			
			if(rollingBack == true){
				// During a local-file rollback, sync progress fills the second half of the bar.
				// Example: 40 becomes 50 + 40 / 2 = 70.
				percent = 50 + percent / 2;
			}
			
			if (null != observer) {
				observer.onRollBackProgressChanged(percent);
			}
		}
			break;
		case 8210: {
			if (null != observer) {
				observer.onRollBackPhotoProgressChanged(msg.arg1, msg.arg2,
						msg.arg3);
			}
		}
			break;
		case 8216: {
			// 更新 正在备份的操作类型
			SyncLogUpdater.updateLastSyncLogOperationType(4);
			if (null != observer) {
				observer.onRollBackProgressChanged(100);
			}
			// 解析返回的datasyncresult
			if (null == msg.obj1) { // err occured
				// With no result list, the rollback ends as ROLLBACK_TM_FAIL.
				if (null != observer) {
					observer.onRollBackVersionFinish(
							TimeMachineReturnValue.ROLLBACK_TM_FAIL, null, 0);
				}
				break;
			}
			
			List<DataSyncResult> dsrs = (List<DataSyncResult>) msg.obj1;
			
			if (dsrs == null) {
				if (null != observer) {
					observer.onRollBackVersionFinish(
							TimeMachineReturnValue.ROLLBACK_TM_FAIL, null, 0);
				}
				break;
			}
			
			// callback UI
			if (null != observer) {		
				
				DataSyncResult res = null;
				// Only the first result decides the outcome. A result of 0 means success; anything
				// else is passed to the observer as ROLLBACK_SYNC_ERROR.
				if (dsrs.get(0).getResult() == 0) {
					SyncFlowCollector.getInstance().onSyncSucc(dsrs.get(0).getSyncType());
					observer.onRollBackVersionFinish(
							TimeMachineReturnValue.ROLLBACK_SUCCESS, null,
							0);
				}else{
					res = dsrs.get(0);
					SyncFlowCollector.getInstance().onSyncFail(dsrs.get(0).getSyncType(), dsrs.get(0).getServerMerge2());
					observer.onRollBackVersionFinish(
							TimeMachineReturnValue.ROLLBACK_SYNC_ERROR, res,
							0);
				}	
			}

			// tell PerfSDK flow stop
			PerfStatsDelegate.stopTiming();
		}
			break;
		}
	}

	/**
	 * Returns null for every call.
	 */
	@Override
	public byte[] onPostSyncData(String URL, byte[] data,
			AtomicInteger intRetSend) {
		return null;
	}
	
	
	// Define a tag
	private static final String LOGTAG = "TimeMachineModel";
	
	// Declare a observer
	private ITimeMachineObserver observer = null;
	/**
	 * Set by startRollbackSync and cleared at the start of each rollBackVersion;
	 * onSyncStateChanged uses it to rescale progress.
	 */
	private boolean rollingBack = false;

	// Context
	private Context context = null;

	// Account name
	private String accountName = null;
	


}
